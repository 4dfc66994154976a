/*
 * Searches stored customers by identification text, lists them, and opens CrearCliente to edit a
 * listed customer or to create a new one. onCreate binds the widgets, then closes the screen when
 * the logged-in user's creacliente value is 0. BuscarCliente asks DataAccessObject for matching
 * customers and gives the result to CustomerAdapter. Each row's edit button puts its customer and
 * edit mode into static fields before starting CrearCliente.
 */
package com.zenromex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.Customer;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;

public class ListaClientes extends AppCompatActivity {


    TextView txtCedula;
    ListView lstClientes;

    ImageButton btnBuscar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_clientes);
        getCampos();

        // getCampos runs before this check, so the widgets are bound even when access is denied;
        // finish() does not stop execution, so onCreate still runs to its end.
        if(Contexto.usuario.getCreacliente()==0)
        {
           Utils.alert(this,"Usuario no puede crear clientes");
            finish();
        }
    }

    public void getCampos(){
        txtCedula = (TextView)findViewById(R.id.txtCedula);
        btnBuscar=(ImageButton)findViewById(R.id.btnBuscar);
        lstClientes = (ListView)findViewById(R.id.lstClientes);
    }

    public void BuscarCliente(View v){

        // The filter is appended to the DAO's own query, so it must begin with " and". Only rows
        // with origen=1 whose ruc contains the typed text come back, and an empty field matches
        // all of them. Single quotes are doubled, so O'Neil is sent as O''Neil.
        // Las comillas simples se duplican para no romper la consulta
        ArrayList<Customer> customers = DataAccessObject.getCustomers(" and origen=1 and ruc like '%"+ txtCedula.getText().toString().replace("'", "''")+"%'");
        // Each search builds a new adapter over the returned list, so the previous rows are
        // replaced rather than added to.
        CustomerAdapter adapter = new  CustomerAdapter(this,R.layout.lista_clientes,customers);
        lstClientes.setAdapter(adapter);
        // Moves the selection to the first row after any header, so new results are shown from the
        // top.
        lstClientes.setSelectionAfterHeaderView();



    }


    /**
     * Holds one row's widget references; getView fills only the name, identification and
     * edit-button members.
     */
    static class ViewHolder{
        protected TextView txtNombre;
        protected TextView txtIdentificacion;
        protected TextView txtVisitado;
        protected TextView txtSecuencia;
        protected int idCliente;
        protected ImageButton btnEditar;


    }
    /**
     * Binds Customer objects to the lista_clientes row layout, reading each row by position from
     * the list reference it was given.
     */
    public class CustomerAdapter extends ArrayAdapter<Customer>{
        private final Activity context;
        private final ArrayList<Customer> customers;

        public CustomerAdapter(Activity context, int idLayout, ArrayList<Customer> customers){

            super(context,idLayout,customers);
            this.context=context;
            this.customers=customers;
        }


        @Override
        public View getView(int position, final View convertView, ViewGroup parent) {
            View view=convertView;
            ViewHolder holder= new ViewHolder();
            final Customer linea=customers.get(position);
            if(view==null){
                LayoutInflater inflador=context.getLayoutInflater();
                view= inflador.inflate(R.layout.lista_clientes,null);
            }

            holder.txtNombre=(TextView)view.findViewById(R.id.txtNombreCliente);
            holder.txtIdentificacion=(TextView)view.findViewById(R.id.txtIdentificacion) ;

            holder.btnEditar=(ImageButton)view.findViewById(R.id.btnEditar);
            //Set Event Click
            holder.btnEditar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen customer and edicion=1 are left in static fields before
                    // CrearCliente starts; CrearCliente(View) sets edicion to 0 instead.
                    Contexto.customer= linea;
                    Contexto.IngresadesdeRuta = 1;
                    CrearCliente.edicion=1;
                    Intent i=new Intent(ListaClientes.this,CrearCliente.class);
                    startActivity(i);
                    // After the editor is launched, the list is swapped for an empty adapter, so
                    // coming back shows no rows until BuscarCliente runs again.
                    CustomerAdapter adapter = new CustomerAdapter(ListaClientes.this,R.layout.lista_clientes,new ArrayList<Customer>());
                    lstClientes.setAdapter(adapter);
                }
            });
            // Name and identification are set only when both the customer and the matching view
            // exist in the row layout.
            if (linea!=null){
                if(holder.txtNombre!=null){
                    holder.txtNombre.setText(linea.getName());
                }
                if (holder.txtIdentificacion!=null){
                    holder.txtIdentificacion.setText(linea.getRuc());
                }

            }
            return view;
        }
    }

    /**
     * Starts CrearCliente with edicion=0, the value this screen uses for a new customer.
     */
    public void CrearCliente(View v)
    {

        CrearCliente.edicion=0;
        Intent i=new Intent(this,CrearCliente.class);
        startActivity(i);
    }


}
