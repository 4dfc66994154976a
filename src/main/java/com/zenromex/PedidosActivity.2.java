package com.zenromex;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.DetallePedido;
import com.zenromex.entities.Item;
import com.zenromex.entities.Promocion;
import com.zenromex.entities.PromocionAccion;
import com.zenromex.entities.PromocionDetalle;
import com.zenromex.utils.Constantes;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class PedidosActivity extends AppCompatActivity    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener   {
	
	
	private Item itemActual;
	private int SELECCIONO_PRECIO;
	private ListView lstDetalle;
	private int TipoPrecioAplicado;

	private EditText txtBultos;

	private EditText txtPrecio;
	private EditText txtPrecioLectura;
	private EditText txtRecargo;
	private EditText txtUnidades;

	private Item itemAnterior;
	private ArrayList<DetallePedido> listaDetallePedido;
	private DetallePedido detallePedido;
	private ArrayList<DetallePedido> detalletemporal;
	private boolean buscar;

	public Dialog crearDialogoSeleccionPrecio() {

		
		Double precioA = 0.00d;
		Double precioB = 0.00d;
		Double precioC = 0.00d;
		Double precioD = 0.00d;
		Double precioE = 0.00d;

		// With IVA applied, each list price is shown tax-included. A price of 10 with an IVA of 12
		// would show 11.2.
		if (itemActual.getIva() == 1) {
			precioA = Utils.redondeard(itemActual.getPrice()*(1+ Constantes.IVA/100.0), 3);
			precioB = Utils.redondeard(itemActual.getPriceb()*(1+ Constantes.IVA/100.0), 3);
			precioC = Utils.redondeard(itemActual.getPricec()*(1+ Constantes.IVA/100.0), 3);
			precioD = Utils.redondeard(itemActual.getPriced()*(1+ Constantes.IVA/100.0), 3);
			precioE = Utils.redondeard(itemActual.getPricee()*(1+ Constantes.IVA/100.0), 3);
		} else {
			precioA = Utils.redondeard(itemActual.getPrice(), 3);
			precioB = Utils.redondeard(itemActual.getPriceb(), 3);
			precioC = Utils.redondeard(itemActual.getPricec(), 3);
			precioD = Utils.redondeard(itemActual.getPriced(), 3);
			precioE = Utils.redondeard(itemActual.getPricee(), 3);

		}

		final String[] items = { "PVPA.:$ " + precioA,
				"PVPB.:$ " + precioB, "PVPC.:$ " + precioC,
				"PVPD.:$ " + precioD, "PVPE.:$ " + precioE };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Seleccione el precio");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int item) {

				Log.i("Dialogos", "Opcion elegida: " + items[item]);
				// The dialog index is zero-based, so the stored pvp runs from 1 for PVPA to 5 for
				// PVPE.
				Contexto.customer.setPvp((item + 1));
				txtPrecio.setText(Utils.redondears(getPrecio(item + 1), 3));
				// This flag lets the chosen price bypass the discount limit check in
				// CalcularDescuentoRecargosUnitarios.
				SELECCIONO_PRECIO = 1;
			}
		});

		return builder.create();
	}

	private int CalcularDescuentoRecargosUnitarios(int TipoDescuento) {

		Double precio = 0.00d;
		Double descuento = 0.00d;
		Double recargo = 0.00d;
		Double preciooriginal = 0.00d;
		Double descmax = 0.00d;
		int microfonoOK = 0;

		// A surcharge field that cannot be parsed counts as 0.
		try {
			recargo = Double.parseDouble(txtRecargo.getText().toString());
		} catch (Exception e) {
			recargo = 0d;
		}


		preciooriginal = getPrecio(itemActual);
		int opcion = 0;
		// An empty price field is filled with 0.0. Empty, zero and negative prices all take the
		// surcharge path.
		if (txtPrecio.getText().toString().length() == 0)
		{
			txtPrecio.setText("0.0");
			opcion = 0;
		}
		else{
			double valorReal=Double.valueOf(txtPrecio.getText().toString());
			opcion = (valorReal > 0d) ? 1 : 0;
		}


		switch (opcion) {
		case 0:
			// Ha dejado el precio en cero o menos por lo tanto debo mirar si
			// pone porcentaje
			precio = 0D;

			// When no positive price is typed, the surcharge percent is applied to the original.
			// Original 10 with surcharge 5 gives 10.5, rounded to 3 decimals, and precio stays 0.
			preciooriginal = preciooriginal
					+ (preciooriginal * recargo / 100d);
			preciooriginal = Utils.redondeard(preciooriginal, 3);

			txtPrecioLectura.setText(preciooriginal.toString());

			descuento = recargo;
			break;
		case 1:
			// Ha dejado el precio en mayor a cero por lo tanto debo hacer
			// descuento con ese precio
			precio = Double.valueOf(txtPrecio.getText().toString());

			txtPrecioLectura.setText(precio.toString());

			// The result is a signed percentage against the original price. Original 10 and typed
			// 9 give 1 - 0.9 = 0.1, then -10, so a lower price is negative and a higher one
			// positive.
			descuento = (1d - Utils.redondear4d(precio)
					/ Utils.redondear4d(preciooriginal));
			descuento = -1d * (descuento * 100);
			recargo = 0d;
			break;

		}

		descmax = Contexto.usuario.getDescuentoMaximo();

		// Users with modificarPrecios equal to 3 are limited by the shared Contexto.descmax
		// instead of their own maximum.
		if (Contexto.usuario.getModificarPrecios() == 3) {
			descmax = Contexto.descmax;
		}

		// A negative value is a reduction and is checked against Contexto.descmin. A positive
		// value is checked against descmax. Both checks are skipped once a price was picked from
		// the dialog.
		if ((descuento * -1d > Contexto.descmin || descuento > descmax)  && SELECCIONO_PRECIO == 0) {
			
			Utils.alert(this, "El descuento esta fuera de lo permitido, maximo:" + descmax + "%");
			txtPrecioLectura.setText(preciooriginal.toString());
			microfonoOK = 0;
			

		} else {

			txtPrecio.setText(Utils.redondears(precio, 3));
			microfonoOK = 1;
		}

		// Totals are refreshed whether or not the price was accepted. The return value is 1 when
		// accepted and 0 when rejected.
		TotalParcial();
		return microfonoOK;
	}

	private boolean getBuscar() {

		return buscar;
	}

	private void setBuscar(boolean valor) {
		buscar = valor;

	}

	private void verificarGPS() {

		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Only the GPS provider is checked, and network location does not satisfy it.
		if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertNoGps();
		}
	}

	private void AlertNoGps() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed, and its only button opens the location settings.
		builder.setMessage("Por favor active el GPS")
				.setCancelable(false)
				.setPositiveButton("Activar",
						new DialogInterface.OnClickListener() {
							public void onClick(@SuppressWarnings("unused") final DialogInterface dialog,   final int id) {
								startActivity(new Intent(
										android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						});

		final AlertDialog alert = builder.create();
		alert.setTitle("Verificaci\u00f3n GPS");
		alert.setCancelable(false);
		alert.setIcon(R.mipmap.ic_launcher);

		alert.show();
	}

	
	
	String[] item;

	private void setAutocomplete(boolean llenar) {

		if (llenar) {
			// The list is loaded only while it is empty, so item must not be null. Passing false
			// resets it to empty so the next true reloads it.
			if (item.length == 0) {

				item = DataAccessObject.getItemAutocomplete("name");

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						R.xml.simple_autocomplete, item);
				

				// Suggestions appear after three typed characters.
				txtNombreProducto.setThreshold(3);
				// Se establece el adaptador
				txtNombreProducto.setAdapter(adapter);
			}
		} else {

			item = new String[0];

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.xml.simple_autocomplete, item);
			

			txtNombreProducto.setThreshold(3);
			// Se establece el adaptador
			txtNombreProducto.setAdapter(adapter);

		}

	}

    private AutoCompleteTextView txtNombreProducto;


	private boolean verificarProducto() {
		boolean existe = false;

		try {

			
			if (listaDetallePedido.size() > 0) {
				for (int i = 0; i < listaDetallePedido.size(); i++) {
					DetallePedido detalle = listaDetallePedido.get(i);
					// Lines are matched by item id. Any exception during the scan reports the item
					// as absent.
					if ((detalle.getItem().getId().compareTo(itemActual.getId()) == 0)) {
						existe = true;
						
					}

				}
			}
		} catch (Exception e) {
			existe = false;
		}

		return existe;

	}

	
	private void AgregarProducto() {

		try {

			itemAnterior = new Item();
			itemAnterior.setId("-1");

			Double descuentounitario = 0.00d;
			Double cantidad = 0D;
			Double bultos = 0D;
			Double unidades = 0D;

			// Primero verifica que no se pueda vender productos que son 90D
			if (itemActual.getNoventa() == 0) {
				// The line limit is checked before merging, so adding more of an item already on
				// the order is also refused once the limit is reached.
				if (listaDetallePedido.size() < Contexto.usuario
						.getNrolinped()) {

					if ((txtBultos.getText().length() == 0)
							&& (txtUnidades.getText().length() == 0)) {
						Utils.alert(this, "Debe ingresar la cantidad");
					} else {

						Double precio = 0D;
						cantidad = 0D;
						bultos = 0D;
						unidades = 0D;
						// recorro el grid para verificar si el item esta
						// agregado ene l mismo y sumo las cantidades
						if (listaDetallePedido.size() > 0) {
							for (int i = 0; i < listaDetallePedido.size(); i++) {
								DetallePedido detalle = listaDetallePedido
										.get(i);
								if ((detalle.getItem().getId().compareTo(
										itemActual.getId()) == 0)) {

									bultos = detalle.getBultos();
									unidades = detalle.getUnidades();
									cantidad = detalle.getCantidad();
									descuentounitario = detalle
											.getDescuentoUnitario();
									listaDetallePedido.remove(i);

								}
							}
						}

						if ((txtBultos.getText().length() == 0)) {
							txtBultos.setText("0");
						}

						if ((txtUnidades.getText().length() == 0)) {
							txtUnidades.setText("0");
						}

						bultos = bultos
								+ Double.parseDouble(txtBultos.getText()
										.toString());

						Double unidadporbulto = itemActual
								.getUnidadescaja();

						unidades = unidades
								+ Double.parseDouble(txtUnidades.getText()
										.toString());

						// Total units are boxes times units per box plus loose units. For 2 boxes
						// of 12 and 3 loose units, this adds 27 to any quantity already on the
						// line.
						cantidad = cantidad
								+ (Double.parseDouble(txtBultos.getText()
										.toString()) * itemActual
										.getUnidadescaja())
								+ Double.parseDouble(txtUnidades.getText()
										.toString());

						// Any discount already on a merged line is taken off the new price before
						// the line is rebuilt.
						precio = Double.valueOf(getPreciosinIva());

						precio = precio - descuentounitario;

						detallePedido = new DetallePedido();
						detallePedido.setPrecio(precio);
						detallePedido.setPrecioOriginal(getPreciosinIva(itemActual));
						detallePedido.setItem(itemActual);
						
						TotalParcial();
						if ((txtBultos.getText().length() == 0)) {
							txtBultos.setText("0");
						}

						if ((txtUnidades.getText().length() == 0)) {
							txtUnidades.setText("0");
						}
						
						detallePedido.setBultos(bultos);
						detallePedido.setUnidades(unidades);
						detallePedido.setParcial1(unidades * precio);
						detallePedido.setParcial2(bultos * precio
								* itemActual
										.getUnidadescaja());
						detallePedido.setCantidad(cantidad);
						detallePedido.setSubparcial(cantidad * precio);

						detallePedido.setOk(0);
						detallePedido.setDespromocion(0D);
						// The difference from the original price is stored as a discount. If the
						// price went up, the discount is set to 0 and the excess is stored as
						// recargo instead, so 10 becoming 11 records a recargo of 1.
						detallePedido.setDescuentoUnitario(detallePedido
								.getPrecioOriginal()
								- detallePedido.getPrecio());

						if (detallePedido.getDescuentoUnitario() < 0) {
							detallePedido.setDescuentoUnitario(0D);
							detallePedido.setRecargo(detallePedido
									.getPrecio()
									- detallePedido.getPrecioOriginal());
						}

						detallePedido.setUc(0D);
						detallePedido.setPromocion(false);
						detallePedido.setPvp(TipoPrecioAplicado);
						detallePedido.setItemPadre(itemActual);

						listaDetallePedido.add(detallePedido);

						// The line is already in the list here even when stock is short. Only the
						// other branch recalculates promotions, saves and reloads the order.
						if (itemActual.getStock() < (bultos * unidadporbulto)
								+ unidades) {
							Utils.alert(this,
									"La cantidad disponible para este item es:"
											+ itemActual.getStock());

							Totalizar();
							Collections.sort(listaDetallePedido,
									DetallePedido.DetalleMaster);
							DetalleAdapter adapter = new DetalleAdapter(
									getBaseContext(),
									R.layout.list_detallepedido,
									listaDetallePedido);
							lstDetalle.setAdapter(adapter);
							itemActual = new Item();

							SELECCIONO_PRECIO = 0;
							LimpiarCampos();

						} else {

							CalcularPromociones();
							Totalizar();
							Collections.sort(listaDetallePedido,
									DetallePedido.DetalleMaster);
							DetalleAdapter adapter = new DetalleAdapter(
									getBaseContext(),
									R.layout.list_detallepedido,
									listaDetallePedido);
							lstDetalle.setAdapter(adapter);
							itemActual = new Item();

							LimpiarCampos();
							Grabar();
							CargarPedidoEdicion();
						}

					}
				} else {

					Utils.alert(this,
							"Numero de lineas no puede ser mayor a "
									+ Contexto.usuario
											.getNrolinped());
				}

			} else {

				Utils.alert(this,
						"Este producto no es para la venta o no tiene precio definido");
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Returns the index of the first line with this item id, or -1 when none matches.
	 */
	private int getPosicionDetalle(String item)
	{
		int posicion = 0;
		boolean encontro = false;
	     for (DetallePedido detalle : listaDetallePedido) {


	    	if ((detalle.getItem().getId().compareTo(item) == 0)) {
				encontro = true;
	    		break;
	    	}

	    	  posicion +=1; 
		}

	     if(!encontro) posicion=-1;
	     return posicion;
	}
	private void AgregarProductoExterno() {

		DetallePedido detalle;
		Double cantidad = 0D;
		Integer bultos = 0;
		Integer unidades = 0;
		Double precio = 0d;
		Double descuentounitario = 0D;
		int posicion=0;

		try {
		

			for (int i = 0; i < detalletemporal.size(); i++) {

				detalle = detalletemporal.get(i);

				// Entries with a zero or negative quantity are ignored.
				if (detalle.getCantidad() > 0D) {


					// verificar si el item se encuentra aqregado

					 posicion =getPosicionDetalle(detalle.getItem().getId());

						cantidad = detalle.getCantidad();
					precio = DescontarIvaPrecio(detalle.getItem());						
					
					descuentounitario = detalle
							.getDescuentoUnitario();
					
					try {

						// Integer division splits the quantity into whole boxes. For 27 units with
						// 12 per box, this gives 2 boxes, and the remainder below gives 3 units.
						bultos = cantidad.intValue()
								/ detalle.getItem()
										.getUnidadescaja().intValue();
					} catch (Exception e) {
						bultos = 0;
					}

					unidades = cantidad.intValue()
							% detalle.getItem()
									.getUnidadescaja().intValue();

					// An existing line has its quantity replaced, not added to, and is priced net
					// of the incoming line's unit discount.
					if (posicion >= 0) {

						listaDetallePedido.get(posicion).setCantidad(cantidad);
						listaDetallePedido.get(posicion).setSubparcial(cantidad * (precio - descuentounitario));
												
						listaDetallePedido.get(posicion).setUnidades(unidades.doubleValue());
						listaDetallePedido.get(posicion).setBultos(bultos.doubleValue());						

					} else {

						detallePedido = new DetallePedido();


						// Ya tengo calculado el precio sin iva y los
						// bultos yAgegro a la lista

						detallePedido.setPrecio(precio);
						detallePedido.setPrecioOriginal(precio);
						detallePedido.setItem(detalle
								.getItem());
						detallePedido.setBultos((double)bultos);
						detallePedido.setUnidades((double)unidades);
						detallePedido.setParcial1(unidades * precio);
						// Lines added from the external list always start with parcial2 at 0,
						// since the whole quantity goes through parcial1.
						detallePedido.setParcial2(0.0 * precio
								* detalle.getItem()
										.getUnidadescaja());
						detallePedido.setCantidad(cantidad);
						detallePedido.setSubparcial(cantidad * precio);

						detallePedido.setOk(0);
						detallePedido.setDespromocion(0D);
						detallePedido
								.setDescuentoUnitario(0D);
						detallePedido.setUc(0D);
						detallePedido.setPromocion(false);
						detallePedido.setItemPadre(detalle.getItem());

						detallePedido.setPvp(Contexto.customer.getPvp());

						listaDetallePedido.add(detallePedido);
					}
				}
			}
			
			CalcularPromociones();
			Collections.sort(listaDetallePedido,
					DetallePedido.DetalleMaster);
			DetalleAdapter adapter = new DetalleAdapter(
					getBaseContext(),
					R.layout.list_detallepedido,
					listaDetallePedido);
			lstDetalle.setAdapter(adapter);
			Totalizar();
			itemActual = new Item();

			LimpiarCampos();
			Grabar();
			CargarPedidoEdicion();
		} catch (Exception e) {

		}

	}
	

	/*
	 * Los precios de este grid siempre estaran sin iva.
	 * 
	 * Sin Descuento Iva Subparcial ---> sobre el precio sin iva
	 * 
	 * Con Descuento Iva Subparcial ---> sobre el precio sin iva
	 */

	
	public void AgregarProducto(View view) {
		try {
			AjustarPrecioxCambioUnidades();

			// The unit change is applied before the price check, and nothing is added unless the
			// check returns 1.
			int microfonoOK = CalcularDescuentoRecargosUnitarios(1);

			if (microfonoOK == 1) {

				boolean existejoy = verificarProducto();
				if (existejoy) {

					confirmarAgregar(
							"El producto ya esta agregado desea incrementar la cantidad?",
							"Producto ya esta agregado");
				} else {

					AgregarProducto();
				}

			}
		} catch (Exception e) {
			Log.d("Error al agregar",
					e.getStackTrace().toString());

		}
	}



	

	private void CalcularPromociones() {

		int cantidadPromocion;
		Double cantidadItems;
		Double montoItems;

		DetallePedido detallePedido;
		Promocion promocion;
		PromocionAccion promocionAccion;

		Double descuentoAcumulado;
		boolean aplicaTipoCliente;

		// valido las promociones
		EliminarPromociones();
		actualizarEstadoPromocion();
		for (int itemPedido = 0; itemPedido < listaDetallePedido.size(); itemPedido++) {

			detallePedido = listaDetallePedido.get(itemPedido);
			// itemActual is overwritten with each line's item and ends as the last one, so callers
			// reset it afterwards.
			itemActual=detallePedido.getItem();
			getCantidadItemPromocion();
			montoItems = getMontoItemPromocion();
			// Only the first promotion of an item is used. An item with an empty promotion list
			// makes get(0) throw.
			promocion = (Promocion) detallePedido.getItem().getPromocions().get(0);

			// Si es promocion ya paso por aqui
			if (detallePedido.getOk() == 0 && !detallePedido.isPromocion()) {

				cantidadItems = getCantidadItemPromocion();
				cantidadPromocion = 0;

				promocionAccion = new PromocionAccion();
				for (int i = 0; i < promocion.getPromocionAccions().size(); i++) {
					promocionAccion = promocion.getPromocionAccions().get(i);
					if (!promocionAccion.isAplicado()) {
						
						aplicaTipoCliente=false;
						
						//Saber si el tipo de cliente aplica a la promocion						
						if (promocion.getTipo_cliente()>0){
							if (promocion.getTipo_cliente()==Contexto.customer.getTipocliente())
								aplicaTipoCliente=true;
						}else
							aplicaTipoCliente=true;
						
						
						if (aplicaTipoCliente){
						
						switch (promocionAccion.getTipo()) {
						case 1:// Cantidades
							if (cantidadItems >= promocionAccion.getCantbase()) {

								try {
									// Each full multiple of cantbase earns cantprom promotional
									// units. For 25 units, base 10 and cantprom 2, this gives 25 /
									// 10 = 2, then 4.
									cantidadPromocion =  (cantidadItems
											.intValue() / promocionAccion
											.getCantbase())
											* promocionAccion.getCantprom();
									// The percentage discount is applied only to the line whose
									// item id equals iditemprom. Non-numeric ids throw, which this
									// catch turns into no promotional units.
									if (!detallePedido.isPromocion() && Integer.parseInt(detallePedido.getItem().getId())==promocionAccion.getIditemprom())
									{
										
										descuentoAcumulado =(detallePedido.getPrecioOriginal() * promocionAccion.getDescuento())/100;
										
										detallePedido.setDespromocion(descuentoAcumulado);										
										detallePedido.setSubparcial(detallePedido.getSubparcial()-(descuentoAcumulado*detallePedido.getCantidad()));										
										detallePedido.setPrecio(detallePedido.getPrecioOriginal()-detallePedido.getDespromocion());										
		
									}
								
								} catch (Exception e) {
									cantidadPromocion = 0;
								}

								if (cantidadPromocion > 0) {
									AgregarItemPromocion(promocionAccion,
											cantidadPromocion,
											detallePedido.getItem());
								}
								actualizarEstadoPromocion(
										(Promocion) detallePedido.getItem().getPromocions().get(0),
										promocionAccion, 1);
							}
							break;
						
							case 2:// Monto
								
								// Se verifica si el monto acumulado ya supera el monto base
								if (montoItems >= promocionAccion.getCantbase()) {
		
									try {
										// The threshold above is tested on the amount, but the
										// promotional count here still comes from the item
										// quantity.
										cantidadPromocion =  (cantidadItems
												.intValue() / promocionAccion
												.getCantbase())
												* promocionAccion.getCantprom();
										if (!detallePedido.isPromocion() && Integer.parseInt(detallePedido.getItem().getId())==promocionAccion.getIditemprom())
										{
											
											descuentoAcumulado =(detallePedido.getPrecioOriginal() * promocionAccion.getDescuento())/100;
											
											detallePedido.setDespromocion(descuentoAcumulado);										
											detallePedido.setSubparcial(detallePedido.getSubparcial()-(descuentoAcumulado*detallePedido.getCantidad()));										
											detallePedido.setPrecio(detallePedido.getPrecioOriginal()-detallePedido.getDespromocion());										
			
										}
									
									} catch (Exception e) {
										cantidadPromocion = 0;
									}
		
									if (cantidadPromocion > 0) {
										AgregarItemPromocion(promocionAccion,
												cantidadPromocion,
												detallePedido.getItem());
									}
									actualizarEstadoPromocion(
											(Promocion) detallePedido.getItem().getPromocions().get(0),
											promocionAccion, 1);
								}
								break;
						default:
							break;
						}
						
						}
					}
				}
			}
		}
	}

	private void ponerDescuentosunitarios(
			ArrayList<PromocionAccion> listaPromocionAccions) {
		Double descuentoAcumulado;
		// Ahora debo verificar el estado de la promotion y poner los descuentos
		// que se posean en la misma
		for (DetallePedido detalle : listaDetallePedido) {

			if (!detalle.isPromocion()) {
				for (PromocionAccion pa : listaPromocionAccions) {
					// Item ids are parsed as integers here, with no catch, so a non-numeric id
					// throws out of this method.
					if (Integer.parseInt(detalle.getItem()
							.getId()) == pa.getIditemprom()) {
						
						// The discount is a percent of the original price, taken per unit from
						// subparcial. Original 10 at 5% gives 0.5, so 20 units lower subparcial by
						// 10 and precio becomes 9.5.
						descuentoAcumulado =(detalle.getPrecioOriginal() * pa.getDescuento())/100;
						
						detalle.setDespromocion(descuentoAcumulado);

						detalle.setSubparcial(detalle.getSubparcial()-(descuentoAcumulado*detalle.getCantidad()));
						
						detalle.setPrecio(detalle.getPrecioOriginal()-detalle.getDespromocion());
							
					}
				}
			}
		}
	}

	private void actualizarEstadoPromocion() {

		for (DetallePedido d : listaDetallePedido) {
			d.setOk(0);

			for (PromocionAccion pma : ((Promocion) d.getItem().getPromocions().get(0))
					.getPromocionAccions()) {

				pma.setAplicado(false);
			}
		}
	}

	private void actualizarEstadoPromocion(Promocion promocion,
			PromocionAccion promoAccionAplicada, int estado) {

		for (DetallePedido d : listaDetallePedido) {

			if (!d.isPromocion()) {

				for (PromocionDetalle pd : promocion.getPromocionDetalles()) {

					// Lines whose item is among the promotion's details get the given state, so
					// the main loop skips them afterwards.
					if (Integer.parseInt(d.getItem().getId()) == pd
							.getIditem()) {
						d.setOk(estado);
					}
				}
			}
		}

		// Only actions matching both tipo and iditemprom of the applied action change flag. An
		// estado of 0 clears them.
		for (PromocionAccion pa : promocion.getPromocionAccions()) {

			if (pa.getTipo() == promoAccionAplicada.getTipo()
					&& pa.getIditemprom() == promoAccionAplicada
							.getIditemprom()) {
				pa.setAplicado((estado != 0));
			}
		}

	}

}
