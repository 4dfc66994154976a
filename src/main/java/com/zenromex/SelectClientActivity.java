/*
 * Shows one customer's open receivables and orders with sincronizado equal to 0, and opens the
 * order, collection, visit and customer-creation screens for that customer. The customer comes
 * from the autocomplete pick, from Contexto.customer when Contexto.IngresadesdeRuta is 1, or from
 * the create-customer screen on resume. getCustomer turns the typed identification into the
 * customer field and Contexto.customer. getPedidos and getDeudas then query by that customer's id,
 * so they must run after it. getDeudas also stores the largest overdue day count in
 * Contexto.DiasVencimiento, which CrearPedidos compares with the customer's credit days.
 */
package com.zenromex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.Customer;
import com.zenromex.entities.Cxc;
import com.zenromex.entities.Pedido;
import com.zenromex.integration.ConsumeJson;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class SelectClientActivity extends AppCompatActivity {
    private AutoCompleteTextView txtCedula;
    private TextView txtCliente;
    private TextView txtTotalDeudas;
    private TextView txtTotalPedidos;
    private TextView txtTotalMonto;
    private TextView txtNumDocs;
    private TextView txtNumPedidos;
    public static String identificacion;
    /**
     * Both lists and their adapters are rebuilt from the database on every getDeudas or getPedidos
     * call, never updated in place.
     */
    ListView lstDeudas, lstPedidos;
    ArrayList<Cxc> listaDeudas;
    ArrayList<Pedido> listaPedidos;
    public ImageButton btnSubir;
    public ImageButton btnCrearCliente;
    public boolean continuarEliminar = false;
    Customer customer = new Customer();

    /**
     * Must run after setContentView, since each lookup searches the inflated activity layout;
     * onCreate calls it before any other method touches these views.
     */
    private void getCampos(){
        txtCedula = (AutoCompleteTextView) findViewById(R.id.txtCedula);
        txtCliente = (TextView) findViewById(R.id.txtCliente);
        txtTotalDeudas = (TextView) findViewById(R.id.txtTotalDeudas);
        txtTotalPedidos = (TextView) findViewById(R.id.txtTotalPedidos);
        txtTotalMonto = (TextView) findViewById(R.id.txtTotalMonto);
        txtNumDocs = (TextView) findViewById(R.id.txtNumDoc);
        txtNumPedidos = (TextView) findViewById(R.id.txtNumPedidos);
        lstDeudas = (ListView) findViewById(R.id.lstDeudas);
        lstPedidos = (ListView) findViewById(R.id.lstPedidos);
        btnSubir = (ImageButton) findViewById(R.id.btnSubir);
        btnCrearCliente = (ImageButton) findViewById(R.id.btnCrearCliente);
    }
    /**
     * Loads the customer's documents with saldo above 0, sums saldo and total, counts them and
     * binds them to lstDeudas. Any exception, a failed query included, is only logged, so the
     * texts and adapter from the previous load stay on screen.
     */
    public void getDeudas(){
        listaDeudas = new ArrayList<Cxc>();
        int diasVencimiento = 0;
        try{
            // customer.getId() is concatenated into the filter, so getCustomer or the route path
            // in onCreate must have set customer first.
            listaDeudas = DataAccessObject.getAccounts(" where idcustomer="+customer.getId()+" and saldo >0");
            double total = 0, monto = 0;
            int numDocs = 0;
            for(int i = 0; i < listaDeudas.size(); i++){
                DateTime dt1 = new DateTime(listaDeudas.get(i).getVence());
                DateTime dt2 = new DateTime(new Date());
                // Only days past the due date count; a document not yet due counts 0.
                // DiasVencimiento ends up as the largest such gap, e.g. gaps 12, 3 and 40 give 40.
                Days d = Days.daysBetween(dt1, dt2);
                int days = Math.max(0, d.getDays());
                if(days > diasVencimiento){
                    diasVencimiento = days;
                }
                total += listaDeudas.get(i).getSaldo();
                monto += listaDeudas.get(i).getTotal();
                numDocs++;
            }
            // Written even when the list is empty, so a customer with no open documents resets it
            // to 0 and passes the credit-days check in CrearPedidos.
            Contexto.DiasVencimiento = diasVencimiento;
            // The saldo sum goes to txtTotalDeudas and the document totals go to txtTotalMonto.
            txtTotalDeudas.setText(getString(R.string.simbolomoneda)+" "+Utils.doubleToString(total));
            txtTotalMonto.setText(getString(R.string.simbolomoneda)+" "+Utils.doubleToString(monto));
            txtNumDocs.setText("Nro. Docs.: "+String.valueOf(numDocs));
            SelectClientActivity.DeudasAdapter adapter = new SelectClientActivity.DeudasAdapter(getBaseContext(), R.layout.lista_deudas, listaDeudas);
            lstDeudas.setAdapter(adapter);
        }
        catch(Exception e){
            Log.i("error",e.getMessage());
        }
    }
    /**
     * Loads this customer's orders whose sincronizado flag is 0, totals their subtotal and rebinds
     * lstPedidos. The delete dialog also calls it to refresh the list and counters.
     */
    public void getPedidos(){
        listaPedidos = new ArrayList<Pedido>();
        try{
            listaPedidos = DataAccessObject.getPedidos("where sincronizado=0 and idcustomer="+customer.getId());
            double total = 0;
            int numDocs = 0;
            for(int i = 0; i < listaPedidos.size(); i++){
                total += listaPedidos.get(i).getSubtotal();
                numDocs++;
            }
            txtNumPedidos.setText("Nro. Pedidos: "+String.valueOf(numDocs));
            txtTotalPedidos.setText(getString(R.string.total)+" "+Utils.doubleToString(total));
            SelectClientActivity.PedidosAdapter adapter = new SelectClientActivity.PedidosAdapter(getBaseContext(), R.layout.lista_pedidos, listaPedidos);
            lstPedidos.setAdapter(adapter);
        }
        catch(Exception e){
            Log.i("error",e.getMessage());
        }
    }

    /**
     * Renders the same list object it was given, so removing from items changes what this adapter
     * holds until getPedidos sets a new adapter.
     */
    private class PedidosAdapter extends ArrayAdapter<Pedido> {

        private ArrayList<Pedido> items;

        public PedidosAdapter(Context context, int textViewResourceId, ArrayList<Pedido> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.lista_pedidos, null);
            }
            // A new holder on each call, not stored as a view tag, so the listeners below capture
            // this row's id and position even when convertView is reused.
            final SelectClientActivity.ViewHolderPedidos holder = new SelectClientActivity.ViewHolderPedidos();
            holder.posicion = position;
            holder.txtIdPedido = (TextView) v.findViewById(R.id.txtIdPedido);
            holder.txtFecha = (TextView) v.findViewById(R.id.txtFecha);
            holder.txtMonto = (TextView) v.findViewById(R.id.txtMonto);
            holder.btnBorrar = (ImageButton) v.findViewById(R.id.btnBorrar);
            holder.btnEditar = (ImageButton) v.findViewById(R.id.btnEditar);
            Pedido pedido = items.get(position);
            if (pedido != null) {
                if (holder.txtIdPedido != null) {
                    holder.txtIdPedido.setText(""+pedido.getId());
                    holder.idPedido = pedido.getId();
                }
                if (holder.txtFecha != null) {
                    holder.txtFecha.setText(Utils.dateToStringM(pedido.getT_ini()));
                }
                if(holder.txtMonto != null){
                    holder.txtMonto.setText(Utils.redondears(pedido.getSubtotal(),3));

                }
            }
            holder.btnEditar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order id goes through shared Contexto rather than intent extras;
                    // CrearPedidos puts -1 there instead.
                    Contexto.idPedidoEdicion = holder.idPedido;
                    Intent intent = new Intent(SelectClientActivity.this, PedidosActivity.class);
                    startActivity(intent);
                }
            });
            holder.btnBorrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmarAccion("Esta seguro que desea eliminar?", "Confirmar Eliminacion");
                }
                public void ConfirmarAccion(String mensaje, String titulo) {
                    AlertDialog.Builder confirmBox = new AlertDialog.Builder(SelectClientActivity.this);
                    confirmBox.setMessage(mensaje);
                    // Not cancelable, so the dialog closes only through SI or No.
                    confirmBox.setCancelable(false);
                    confirmBox.setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            continuarEliminar=true;
                            //SI DESEA ELIMINAR EL ITEM
                            items.remove(holder.posicion);
                            //EJECUTAR LA LOGICA
                            try {
                                // getPedidos re-queries after the delete so totals, count and
                                // adapter match the database; the items.remove above only touches
                                // the list that this refresh replaces.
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
                    confirmBox.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            //NO DESEA ELIMINAR EL ITEM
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

            return v;
        }


    }

    /**
     * Deletes the order's detail rows, the order row and its payment rows, each matched on its own
     * key column with the same id. Errors are caught here and turned into the returned message
     * instead of being thrown.
     */
    public String BorrarPedido(int id) throws Exception {
        String s = "";
        try{
            DataAccessObject.deleteDatos("Pedidodet","idpedido",id);
            DataAccessObject.deleteDatos("Pedido","id",id);
            DataAccessObject.deleteDatos("PAGOPEDIDOS","idPedido",id);

            s="Pedido Eliminado Correctamente";
        }
        catch(Exception err){
            s="Error al eliminar:"+err.getMessage();
        }
        return s;
    }

    static class ViewHolderPedidos {
        protected int idPedido;
        protected int posicion;
        protected ImageButton btnBorrar;
        protected ImageButton btnEditar;
        protected TextView txtIdPedido;
        protected TextView txtFecha;
        protected TextView txtMonto;
    }

    /**
     * Looks up by the trimmed text of txtCedula; if nothing matches, get(0) throws and the caller
     * decides what happens.
     */
    public void getCustomer(){
        // single quotes are doubled so the typed text cannot break out of the SQL literal
        customer = DataAccessObject.getCustomers(" and ruc='"+txtCedula.getText().toString().trim().replace("'", "''")+"'").get(0);
        // Mirrored into Contexto so the null checks in CrearPedidos, Recaudar and the other
        // handlers see the selection.
        Contexto.customer = customer;
    }

    public void setAutocomplete(){
        // Each suggestion is an identification and a name joined by "~~"; the item click handler
        // below splits on that separator.
        String[] item = DataAccessObject.getCustomerAutocomplete("ruc");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>
                (this, R.xml.simple_autocomplete, item);
        // Suggestions appear only after three characters are typed.
        txtCedula.setThreshold(3);
        txtCedula.setAdapter(adapter);
    }
    @Override
    public void onResume(){
        super.onResume();
        try{
            // Value 2 is what CrearCliente(View) sets before opening the create screen, so after
            // returning the fields are filled from Contexto.customer before the lookup.
            if(CrearCliente.edicion==2) {
                txtCedula.setText(Contexto.customer.getRuc());
                txtCliente.setText(Contexto.customer.getName());
            }
            // Runs on every resume, right after onCreate included, so the lists are re-queried
            // after returning from any screen opened here. Any failure, such as an empty or
            // unknown identification, is silently ignored.
            getCustomer();
            getPedidos();
            getDeudas();
        }
        catch(Exception e){}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any DataAccessObject call, setAutocomplete included.
        DataAccessObject.contexto = getBaseContext();

        setContentView(R.layout.activity_select_client);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitle(getString(R.string.zenromex));
        toolbar.setTitle(getString(R.string.deudas)+ " - " +Contexto.usuario.getNombrempresa());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        getCampos();
        setAutocomplete();
        // Users whose getCreacliente is 0 don't see the create-customer button.
        if(Contexto.usuario.getCreacliente()==0){
            btnCrearCliente.setVisibility(View.GONE);
        }

        txtCedula.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {
                // The picked text is split so the field keeps only the identification that
                // getCustomer queries, e.g. "A1 ~~ B" leaves "A1" in txtCedula and "B" in
                // txtCliente.
                String[] datos = txtCedula.getText().toString().split("~~");
                txtCedula.setText(datos[0].trim());
                txtCliente.setText(datos[1].trim());
                getCustomer();
                getPedidos();
                getDeudas();
            }

        });

        // With IngresadesdeRuta equal to 1, getCustomer is skipped and Contexto.customer is used
        // directly; onResume then runs getCustomer again from the identification set here.
        if(Contexto.IngresadesdeRuta ==1){
            customer = Contexto.customer;
            txtCedula.setText(Contexto.customer.getRuc());
            txtCliente.setText(Contexto.customer.getName());
            getPedidos();
            getDeudas();
        }

    }

    /**
     * Button handler; ConsumeJson gets this activity as a reference before the upload starts, and
     * any exception is discarded.
     */
    public void SubirDatos(View view) {
        try{
            ConsumeJson consumeJson= new ConsumeJson();
            consumeJson.activity=this;
            consumeJson.setDatosServer();
        }
        catch(Exception e){

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the options menu shows no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Proceeds only with a selected customer and when statusCierre is false. With
     * getControlvecimiento equal to 1 it also blocks when DiasVencimiento exceeds diascredito: 40
     * overdue days against 30 allowed shows the alert, while 30 against 30 opens PedidosActivity.
     */
    public void CrearPedidos(View view) {
        if(Contexto.customer!=null){
            try{
                if(!DataAccessObject.statusCierre()) {
                    Contexto.idPedidoEdicion = -1;//### codigo -1 para pedido nuevo
                    if(Contexto.usuario.getControlvecimiento()==1){
                        // DiasVencimiento comes from the last getDeudas run, so it reflects the
                        // customer whose lists were last loaded.
                        if(Contexto.DiasVencimiento <= Contexto.customer.getDiascredito()) {
                            Intent intent = new Intent(SelectClientActivity.this, PedidosActivity.class);
                            startActivity(intent);
                        }
                        else{
                            Utils.alert(SelectClientActivity.this,"No se puede realizar pedido, el cliente tiene "+Contexto.DiasVencimiento+" dias de vencido. Días permitidos al cliente:"+Contexto.customer.getDiascredito());
                        }
                    }
                    else{
                        Intent intent = new Intent(SelectClientActivity.this, PedidosActivity.class);
                        startActivity(intent);
                    }
                }
                else{
                   Utils.alert(SelectClientActivity.this,"No se puede realizar pedido se ha realizado cierre de caja");

                }
            }catch(Exception e){}
        }
        else {
            Utils.alert(SelectClientActivity.this,getString(R.string.seleccionecliente));
        }
    }
    /**
     * Like Cobros, AnularRecaudacion and RegistrarVisita, it needs Contexto.customer and puts
     * nothing in the intent, so the customer reaches the next screen only through Contexto.
     */
    public void Recaudar(View view) {
        if(Contexto.customer!=null) {
            try {
                Intent intent = new Intent(SelectClientActivity.this, Activity_Deudas.class);

                startActivity(intent);
            }catch(Exception e){

            }
        }
        else{
            Utils.alert(SelectClientActivity.this,getString(R.string.seleccionecliente));
        }
    }
    public void Cobros(View view) {
        if(Contexto.customer!=null) {
            try {
                Intent intent = new Intent(SelectClientActivity.this, DeudasTabHostActivity.class);

                startActivity(intent);
            }catch(Exception e){

            }
        }
        else{
            Utils.alert(SelectClientActivity.this,getString(R.string.seleccionecliente));
        }
    }

    public void AnularRecaudacion(View view) {
        if(Contexto.customer!=null) {
            try {
                Intent intent = new Intent(SelectClientActivity.this, DeudasAnular.class);
                startActivity(intent);
            }
            catch(Exception e){}
        }
        else{
            Utils.alert(SelectClientActivity.this,getString(R.string.seleccionecliente));
        }
    }
    public void RegistrarVisita(View view) {
        if(Contexto.customer!=null) {
            try {
                Intent intent = new Intent(SelectClientActivity.this, RegistroActividad.class);
                startActivity(intent);
            }
            catch(Exception e){}
        }
        else{
            Utils.alert(SelectClientActivity.this,getString(R.string.seleccionecliente));
        }
    }
    /**
     * Sets the static CrearCliente.edicion to 2 and passes the typed identification; onResume
     * checks that same value on return.
     */
    public void CrearCliente(View view) {
            try {
                CrearCliente.edicion = 2;
                CrearCliente.identificacion =  txtCedula.getText().toString();
                Intent intent = new Intent(SelectClientActivity.this, CrearCliente.class);
                startActivity(intent);
            }
            catch(Exception e){}
    }

    /**
     * Renders receivables with the overdue day count and colors rows by getColor and due date.
     */
    private class DeudasAdapter extends ArrayAdapter<Cxc> {

        private ArrayList<Cxc> items;

        public DeudasAdapter(Context context, int textViewResourceId, ArrayList<Cxc> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.lista_deudas, null);
            }
            SelectClientActivity.ViewHolderDeudas holder = new SelectClientActivity.ViewHolderDeudas();
            holder.txtIdDeuda = (TextView) v.findViewById(R.id.txtIdDeuda);
            holder.txtFecha = (TextView) v.findViewById(R.id.txtFecha);
            holder.txtMonto = (TextView) v.findViewById(R.id.txtMonto);
            holder.txtVencimiento = (TextView) v.findViewById(R.id.txtVencimiento);
            holder.txtSaldo = (TextView) v.findViewById(R.id.txtSaldo);
            Cxc cxc = items.get(position);
            if (cxc != null) {
                DateTime dt1 = new DateTime(cxc.getVence());
                DateTime dt2 = new DateTime(new Date());
                // The arguments are today then the due date, so a past due date gives a negative
                // count: due 5 days ago gives -5, shown as 5. A future date shows 0, the same gap
                // getDeudas uses.
                Days d = Days.daysBetween(dt2, dt1);
                int days = d.getDays();
                if(days > 0){
                    days = 0;
                }
                else{
                    days = Math.abs(days);
                }
                try{
                    // A reference containing a dash shows its second dash-separated part, e.g.
                    // "FAC-120" shows "120". Without a dash, index 1 is out of range and the whole
                    // reference is shown.
                    holder.txtIdDeuda.setText(""+cxc.getReferencia().split("-")[1]);
                }catch(Exception e){
                    holder.txtIdDeuda.setText(""+cxc.getReferencia());
                }
                holder.txtFecha.setText(""+ Utils.dateToStringM(cxc.getFecha()));
                holder.txtVencimiento.setText(String.valueOf(days));
                holder.txtMonto.setText("" + Utils.redondear(cxc.getTotal()));
                holder.txtSaldo.setText("" + Utils.redondear(cxc.getSaldo()));

            }

            // Color 0 means styling by due date: red when due before today, otherwise black and
            // normal. Any other color value shows the row bold in colorPrimary, whatever the date.
            if(cxc.getColor() == 0){
                // Both dates go through the same Utils string conversion before before() compares
                // them, so each is compared only at the precision that format keeps.
                Date dateVence = Utils.stringToDate(Utils.dateToString(cxc.getVence()));
                Date dateHoy = Utils.stringToDate(Utils.dateToString(new Date()));
                if(dateVence.before(dateHoy)) {
                    holder.txtIdDeuda.setTextColor(Color.RED);
                    holder.txtFecha.setTextColor(Color.RED);
                    holder.txtVencimiento.setTextColor(Color.RED);
                    holder.txtMonto.setTextColor(Color.RED);
                    holder.txtSaldo.setTextColor(Color.RED);
                }
                else{
                    holder.txtIdDeuda.setTextColor(Color.BLACK);
                    holder.txtIdDeuda.setTypeface(null,Typeface.NORMAL);
                    holder.txtFecha.setTextColor(Color.BLACK);
                    holder.txtFecha.setTypeface(null,Typeface.NORMAL);
                    holder.txtVencimiento.setTextColor(Color.BLACK);
                    holder.txtVencimiento.setTypeface(null,Typeface.NORMAL);
                    holder.txtMonto.setTextColor(Color.BLACK);
                    holder.txtMonto.setTypeface(null,Typeface.NORMAL);
                    holder.txtSaldo.setTextColor(Color.BLACK);
                    holder.txtSaldo.setTypeface(null,Typeface.NORMAL);
                }
            }
            else{
                    holder.txtIdDeuda.setTextColor(getResources().getColor(R.color.colorPrimary));
                    holder.txtIdDeuda.setTypeface(null,Typeface.BOLD);
                    holder.txtFecha.setTextColor(getResources().getColor(R.color.colorPrimary));
                    holder.txtFecha.setTypeface(null,Typeface.BOLD);
                    holder.txtVencimiento.setTextColor(getResources().getColor(R.color.colorPrimary));
                    holder.txtVencimiento.setTypeface(null,Typeface.BOLD);
                    holder.txtMonto.setTextColor(getResources().getColor(R.color.colorPrimary));
                    holder.txtMonto.setTypeface(null,Typeface.BOLD);
                    holder.txtSaldo.setTextColor(getResources().getColor(R.color.colorPrimary));
                    holder.txtSaldo.setTypeface(null,Typeface.BOLD);
                }
            return v;
        }
    }

    static class ViewHolderDeudas {
        protected TextView txtIdDeuda;
        protected TextView txtFecha;
        protected TextView txtVencimiento;
        protected TextView txtSaldo;
        protected TextView txtMonto;
    }

}
