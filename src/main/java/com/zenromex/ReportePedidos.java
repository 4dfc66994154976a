/*
 * Lists the current salesman's orders for one date, shows their summed total, and lets each order
 * be synced, opened or deleted. The date field starts with the text from Utils.getStrDateActual
 * and can be typed or chosen in a DatePickerDialog. The getPedidos handler queries orders whose
 * t_ini contains that text, binds them to PedidoAdapter and calls Totalizar. Row buttons pass the
 * order id on through static Contexto fields or ConsumeJson. Deletion goes through a confirmation
 * dialog, BorrarPedido and a full reload.
 */
package com.zenromex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.Customer;
import com.zenromex.entities.DetallePedido;
import com.zenromex.entities.Pedido;
import com.zenromex.integration.ConsumeJson;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class ReportePedidos extends AppCompatActivity {
    EditText txtFecha;
    TextView txtTotal;

    ImageButton btnBuscar, btnFecha;
    /**
     * Holds the last query result; PedidoAdapter receives this same list object, so a removal made
     * through the adapter also changes what Totalizar sums.
     */
    ArrayList<Pedido> listaPedidos;
    ListView listPedidos;
    /**
     * Dialog id shared by showDialog and onCreateDialog; any other id makes onCreateDialog return
     * null.
     */
    static final int DILOG_id = 0;
    /**
     * Date handed between the text field and the picker; month_x is 0-based while it feeds the
     * dialog and 1-based after onDateSet writes it back.
     */
    int year_x, month_x, day_x;
    public boolean continuarEliminar = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_pedidos);

        ObtenerCampos();
        showDialogOnButtonClick();

    }

    /**
     * Runs after setContentView because the lookups search the activity_reporte_pedidos layout;
     * showDialogOnButtonClick then needs btnFecha bound here.
     */
    public void ObtenerCampos() {
        txtFecha = (EditText) findViewById(R.id.txtFecha);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        btnBuscar = (ImageButton) findViewById(R.id.btnBuscar);
        btnFecha = (ImageButton) findViewById(R.id.btnFecha);
        txtFecha.setText(Utils.getStrDateActual());

        listPedidos = (ListView) findViewById(R.id.listPedidos);
    }

    /**
     * Must run after ObtenerCampos, otherwise btnFecha is still null when the listener is
     * attached.
     */
    public void showDialogOnButtonClick() {
        btnFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String fecha = txtFecha.getText().toString();
                // The field is split on '-' as year, month and day, and the month is lowered by
                // one because DatePickerDialog counts months from 0. Text that does not parse,
                // such as an empty field or a missing part, falls back to the current calendar
                // date.
                try{

                    year_x = Integer.parseInt(fecha.split("-")[0]);
                    month_x = Integer.parseInt(fecha.split("-")[1]) - 1;
                    day_x = Integer.parseInt(fecha.split("-")[2]);
                } catch (Exception err) {
                    Calendar cal = Calendar.getInstance();
                    year_x = cal.get(Calendar.YEAR);
                    month_x = cal.get(Calendar.MONTH);
                    day_x = cal.get(Calendar.DAY_OF_MONTH);
                }
                // showDialog leads to onCreateDialog with DILOG_id, which builds the picker from
                // year_x, month_x and day_x.
                showDialog(DILOG_id);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DILOG_id) {
            return new DatePickerDialog(this, dPickerListener, year_x, month_x, day_x);
        }
        return null;

    }

    private DatePickerDialog.OnDateSetListener dPickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            year_x = year;
            // The month is turned back to 1-based for the text field; month and day are written
            // zero-padded, as the rows' yyyy-MM-dd dates that getPedidos matches.
            month_x = month + 1;
            day_x = day;
            txtFecha.setText(String.format("%d-%02d-%02d", year_x, month_x, day_x));
        }
    };

    /**
     * Sums getTotal over every order and formats it with Utils.doubleToString, so an empty list
     * shows zero; listaPedidos must already have been filled by getPedidos.
     */
    public void Totalizar() {
        Double total = 0.0;
        for (Pedido pedido : listaPedidos) {
            total += pedido.getTotal();
        }
        txtTotal.setText("Total: $ " + Utils.doubleToString(total));
    }

    public void getPedidos(View view) {
        getPedidos();
    }

    /**
     * t_ini is matched with like '%…%', so a full yyyy-MM-dd picks every order whose t_ini
     * contains that day, while shorter text, such as only year and month, widens the match.
     * idsalesman limits the list to the current user's salesman id.
     */
    public void getPedidos() {
        listaPedidos = new ArrayList<>();
        // single quotes are doubled so the typed date stays inside the SQL literal
        listaPedidos = DataAccessObject.getPedidosAll(" where t_ini like '%" + txtFecha.getText().toString().replace("'", "''") + "%' and idsalesman=" + Contexto.usuario.getIdsalesman());
        PedidoAdapter adapter = new PedidoAdapter(this, R.layout.reporte_pedidos, listaPedidos);
        listPedidos.setAdapter(adapter);
        Totalizar();

    }



    /**
     * Adds each detail line's quantity back to stock for its item in the order's warehouse, then
     * deletes the Pedidodet rows before the Pedido header. Any failure, including get(0) on an
     * empty result for the id, is caught and returned as an "Error al eliminar:" message rather
     * than thrown.
     */
    public String BorrarPedido(int idPedido) throws Exception {

        String respuesta = "";
        try {

            Pedido pedido = DataAccessObject.getPedidosAll(" where id=" + idPedido).get(0);
            for (DetallePedido detallePedido : pedido.getDetalle()) {
                DataAccessObject.ActualizarStock(detallePedido.getItem().getId(),
                        "+", detallePedido.getCantidad(), pedido.getBodega().getId());

            }


            DataAccessObject.deleteDatos("Pedidodet", "idpedido", idPedido);
            DataAccessObject.deleteDatos("Pedido", "id", idPedido);

            respuesta = "Pedido Eliminado Correctamente";

        } catch (Exception err) {
            respuesta = "Error al eliminar:" + err.getMessage();
        }

        return respuesta;

    }



    /**
     * Draws one reporte_pedidos row per order and wires its buttons; pedidoList is the same object
     * as the activity's listaPedidos.
     */
    public class PedidoAdapter extends ArrayAdapter<Pedido> {
        private final Activity context;
        private final ArrayList<Pedido> pedidoList;

        public PedidoAdapter(Activity context, int idLayout, ArrayList<Pedido> pedidoList) {
            super(context, idLayout, pedidoList);
            this.context = context;
            this.pedidoList = pedidoList;
        }


        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                view = inflater.inflate(R.layout.reporte_pedidos, null);
            }
            final ViewHolder holder = new ViewHolder();
            holder.txtFecha = (TextView) view.findViewById(R.id.txtFecha);
            holder.txtRuc = (TextView) view.findViewById(R.id.txtRuc);
            holder.txtCliente = (TextView) view.findViewById(R.id.txtCliente);
            holder.txtMonto = (TextView) view.findViewById(R.id.txtMonto);
            holder.txtLlave = (TextView) view.findViewById(R.id.txtLlave);
            holder.btnEditar = (ImageButton) view.findViewById(R.id.btnEditar);
            holder.btnEliminar = (ImageButton) view.findViewById(R.id.btnBorrar);
            holder.btnVer = (ImageButton) view.findViewById(R.id.btnVer);
            holder.btnSincronizar = (ImageButton) view.findViewById(R.id.btnSincronizar);


            final Pedido linea = pedidoList.get(position);
            // Contexto.customer is overwritten for every row drawn, so it ends up holding the
            // customer of the last row rendered.
            Contexto.customer = linea.getCustomer();

            holder.idPedido = linea.getId();
            holder.posicion=position;

            // A sincronizado value of 0 shows a white row with delete and sync buttons; any other
            // value shows a green row with view and sync. The edit button is hidden in both cases.
            if (linea.getSincronizado() == 0) {

                holder.btnVer.setVisibility(View.GONE);
                holder.btnEliminar.setVisibility(View.VISIBLE);
                holder.btnSincronizar.setVisibility(View.VISIBLE);
                holder.btnEditar.setVisibility(View.GONE);

                holder.txtCliente.setBackgroundColor(getResources().getColor(R.color.blanco));
                holder.txtMonto.setBackgroundColor(getResources().getColor(R.color.blanco));
                holder.txtRuc.setBackgroundColor(getResources().getColor(R.color.blanco));
                holder.txtFecha.setBackgroundColor(getResources().getColor(R.color.blanco));

            } else {

                holder.btnVer.setVisibility(View.VISIBLE);
                holder.btnEliminar.setVisibility(View.GONE);
                holder.btnSincronizar.setVisibility(View.VISIBLE);
                holder.btnEditar.setVisibility(View.GONE);

                holder.txtCliente.setBackgroundColor(getResources().getColor(R.color.Verde));
                holder.txtMonto.setBackgroundColor(getResources().getColor(R.color.Verde));
                holder.txtRuc.setBackgroundColor(getResources().getColor(R.color.Verde));
                holder.txtFecha.setBackgroundColor(getResources().getColor(R.color.Verde));
            }

            // An order without a customer gets an empty Customer, so the getRuc and getName calls
            // below have an object to read.
            if (linea.getCustomer() == null) {
                linea.setCustomer(new Customer());

            }

            if (linea != null) {

                if (holder.txtFecha != null) {
                    holder.txtFecha.setText(Utils.dateToStringM(linea.getT_ini()));
                }
                if (holder.txtRuc != null) {
                    holder.txtRuc.setText(linea.getCustomer().getRuc());

                }
                if (holder.txtCliente != null) {
                    holder.txtCliente.setText(linea.getCustomer().getName());
                }

                if (holder.txtMonto != null) {
                    holder.txtMonto.setText(Utils.doubleToString(linea.getTotal()));

                }

                if (holder.txtLlave != null) {
                    holder.txtLlave.setText(linea.getLlave());
                }

            }


            // ConsumeJson.activity is static and is set to this screen before each send. The order
            // goes out with the "pedido" kind and its id, and the buttons switch to the synced
            // layout once setDatosServerIndividual returns.
            holder.btnSincronizar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConsumeJson.activity = ReportePedidos.this;
                    ConsumeJson consume = new ConsumeJson();
                    consume.setDatosServerIndividual("pedido", holder.idPedido);
                    holder.btnSincronizar.setVisibility(View.VISIBLE);
                    holder.btnEliminar.setVisibility(View.GONE);
                    holder.btnEditar.setVisibility(View.GONE);
                    holder.btnVer.setVisibility(View.VISIBLE);
                }
            });

            // Edit and view both hand the order id to PedidosActivity through
            // Contexto.idPedidoEdicion; they differ only in idPedidosoloLectura, which is -1 from
            // btnEditar and 1 from btnVer.
            holder.btnEditar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contexto.idPedidosoloLectura=-1;
                    Contexto.idPedidoEdicion=holder.idPedido;
                    Intent intent = new Intent(ReportePedidos.this, PedidosActivity.class);
                    startActivity(intent);
                }
            });
            holder.btnVer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Contexto.idPedidosoloLectura=1;
                    Contexto.idPedidoEdicion=holder.idPedido;
                    Intent intent = new Intent(ReportePedidos.this, PedidosActivity.class);
                    startActivity(intent);
                }
            });

            holder.btnEliminar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    ConfirmarAccion("Esta seguro que desea eliminar?", "Confirmar Eliminacion");
                }

                // The dialog cannot be dismissed without choosing. SI removes the row from the
                // shared list, deletes the order with BorrarPedido and reloads through getPedidos,
                // which replaces the list and adapter.
                public void ConfirmarAccion(String mensaje, String titulo) {
                    AlertDialog.Builder confirmBox = new AlertDialog.Builder(ReportePedidos.this);
                    confirmBox.setMessage(mensaje);
                    confirmBox.setCancelable(false);
                    confirmBox.setPositiveButton("SI",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    continuarEliminar = true;
                                    pedidoList.remove(holder.posicion);

                                    try {
                                        BorrarPedido(holder.idPedido);
                                        getPedidos();
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    dialog.cancel();
                                }
                            });

                    confirmBox.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    continuarEliminar = false;
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = confirmBox.create();
                    alert.setTitle(titulo);
                    alert.setIcon(R.mipmap.ic_launcher);

                    alert.show();
                }
            });



        return view;
        }

    }

    /**
     * Views and ids for one reporte_pedidos row; getView copies idPedido and posicion into it so
     * the button listeners can still reach them after it returns.
     */
    static class ViewHolder {
        protected TextView txtFecha;
        protected TextView txtRuc;
        protected TextView txtCliente;
        protected TextView txtMonto;
        protected TextView txtLlave;
        protected ImageButton btnEditar;
        protected ImageButton btnEliminar;
        protected ImageButton btnVer;
        protected ImageButton btnSincronizar;
        protected LinearLayout miLayout;
        protected int idPedido;
        protected   int posicion;

    }



}
