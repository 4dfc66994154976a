/*
 * Shows a price list of items filtered by brand, group and product name or part number. onCreate
 * binds the widgets and fills both spinners from catalog data; getProductos builds a WHERE clause
 * with getFiltro, asks DataAccessObject for matching items and shows them through ItemAdapter. The
 * logged-in user's getModificarPrecios value is checked both when binding the screen and for every
 * row: when it is 3, the extra price columns, the IVA check box and the box counts are hidden.
 */
package com.zenromex;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenromex.db.DataAccessObject;
import com.zenromex.entities.Item;
import com.zenromex.utils.Contexto;
import com.zenromex.utils.Utils;

import java.util.ArrayList;

public class ListaPreciosPlatife extends AppCompatActivity {


    Spinner cboMarca;
    Spinner cboGrupo;
    TextView txtNombreProducto;
    TextView txtPvpA;
    TextView txtPvpD;
    TextView txtPvpE;
    ListView lstItems;
    ImageButton btnBuscar;
    CheckBox chkIva;
    CheckBox chkUnidades;
    CheckBox chkPvp;
    CheckBox chkPvpb;
    CheckBox chkPvpc;
    CheckBox chkPvpd;
    CheckBox chkBultos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_precios_platife);
        ObtenerCampos();
        // Each spinner is given its catalog key; getFiltro later treats an id of -1 in the
        // selected row as no restriction.
        Utils.setAdapterSpinnerCatalogoOrderIdAll(cboMarca,"BRAND",this);
        Utils.setAdapterSpinnerCatalogoOrderIdAll(cboGrupo,"GRUPO",this);
    }


    public void ObtenerCampos()
    {
        cboMarca = (Spinner) findViewById(R.id.cboMarca);
        cboGrupo =(Spinner)findViewById(R.id.cboGrupo);
        txtNombreProducto=(TextView)findViewById(R.id.txtNombreProducto);
        txtPvpD=(TextView)findViewById(R.id.txtPvpD);
        txtPvpE=(TextView)findViewById(R.id.txtPvpE);
        btnBuscar=(ImageButton)findViewById(R.id.btnBuscar);
        lstItems=(ListView)findViewById(R.id.lstItems);
        chkIva=(CheckBox)findViewById(R.id.chkIva);
        chkPvp=(CheckBox)findViewById(R.id.chkpvp);
        chkPvpb=(CheckBox)findViewById(R.id.chkpvpb);
        chkPvpc=(CheckBox)findViewById(R.id.chkpvpc);
        chkPvpd=(CheckBox)findViewById(R.id.chkpvpd);
        chkBultos=(CheckBox)findViewById(R.id.chkBultos);
        chkUnidades=(CheckBox)findViewById(R.id.chkUnidad);

        //Ocultar los controles de precios segun el usuario
        if(Contexto.usuario.getModificarPrecios()==3){
            txtPvpD.setVisibility(View.GONE);
            txtPvpE.setVisibility(View.GONE);
            chkIva.setVisibility(View.GONE);

        }
    }
    /**
     * Only reads the clicked view's id; neither getFiltro nor getProductos consults any check box.
     */
    public void OnClickCheck(View v)
    {
        int id=v.getId();
    }

    public void getProductos(View v)
    {
        // Each press builds a new adapter over the list returned by DataAccessObject, replacing
        // the rows shown.
        ArrayList<Item>listaItem=DataAccessObject.getItemsReportPlastife(getFiltro(),true);
        ItemAdapter itema=new  ItemAdapter(ListaPreciosPlatife.this,R.layout.lista_precios_plastife,listaItem);
        lstItems.setAdapter(itema);
    }


    /**
     * Builds the WHERE clause from up to three conditions, using where for the first and and for
     * each later one, with condicion recording whether where has been written. Example: brand 5,
     * group -1 and name tapa give where idbrand=5 and (name like '%tapa%' or partnumber= 'tapa').
     */
    public String getFiltro(){
        // The spinners are backed by cursors, so the selected item is the cursor moved to that
        // row, and column 0 holds its id.
        Cursor marca = (Cursor)cboMarca.getItemAtPosition(cboMarca.getSelectedItemPosition());
        int idbrand= marca.getInt(0);
        Cursor grupo = (Cursor)cboGrupo.getItemAtPosition(cboGrupo.getSelectedItemPosition());
        int idgrupo = grupo.getInt(0);
        // Las comillas simples se duplican para no romper la consulta
        String nombreProducto=txtNombreProducto.getText().toString().replace("'", "''");
        // Starts as blanks, so with all filters unset the caller gets a string with no condition
        // at all.
        String sql ="  ";
        int condicion=0;

        if(idbrand!=-1) //-1 todos
        {
            sql += " where idbrand=" + idbrand + " ";
            condicion = 1;
        }

        if(idgrupo!=-1)
        {
            if (condicion==1) {
                sql += " and idgrupo=" + idgrupo + " ";
            }
            else {
                sql += " where idgrupo=" +idgrupo + " ";
                condicion = 1;
            }
        }

        // A non-empty name matches items whose name contains it anywhere or whose part number
        // equals it exactly.
        if(nombreProducto.length()!=0){

            if (condicion==1) {
                sql += " and (name like '%" + nombreProducto + "%' or partnumber= '"+nombreProducto+"')";
            }
            else
                sql += " where name like '%" + nombreProducto + "%'or partnumber= '"+nombreProducto+"'";
        }


        return  sql;
    }

    /**
     * Holds one row's widget references; getView fills every member from the row layout on each
     * call.
     */
    static class ViewHolder{
        protected TextView txtNombreProducto;
        protected TextView txtPartNumber;
        protected TextView txtPriceA;
        protected TextView txtPriceB;
        protected TextView txtPriceC;
        protected TextView txtPriceD;
        protected TextView txtPrecioE;
        protected TextView txtBultos;
        protected LinearLayout precioLayout;
    }
    /**
     * Binds Item objects to the lista_precios_plastife row layout, reading each row by position
     * from the list reference it was given.
     */
    public class ItemAdapter extends ArrayAdapter<Item>{

        private final Activity context;
        private final ArrayList<Item> itemList;


        public ItemAdapter(Activity context, int idLayout, ArrayList<Item> itemList){
            super(context,idLayout,itemList);
            this.context=context;
            this.itemList=itemList;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view=convertView;
            if(view==null){
                LayoutInflater inflador=context.getLayoutInflater();
                view= inflador.inflate(R.layout.lista_precios_plastife,null);
            }
            ViewHolder holder= new ViewHolder();
            holder.txtNombreProducto=(TextView)view.findViewById(R.id.txtNombreProducto);
            holder.txtPartNumber=(TextView)view.findViewById(R.id.txtPartNumber);
            holder.txtPriceA=(TextView)view.findViewById(R.id.txtPriceA);
            holder.txtPriceB=(TextView)view.findViewById(R.id.txtPriceB);
            holder.txtPriceC=(TextView)view.findViewById(R.id.txtPriceC);
            holder.txtPriceD=(TextView)view.findViewById(R.id.txtPriceD);
            holder.txtPrecioE=(TextView)view.findViewById(R.id.txtPrecioE);
            holder.txtBultos=(TextView)view.findViewById(R.id.txtBultos);
            holder.precioLayout=(LinearLayout)view.findViewById(R.id.precioLayout);

            Item linea=itemList.get(position);

            //Ocultar los controles de precios segun el usuario
            if(Contexto.usuario.getModificarPrecios()==3){
                holder.txtPriceD.setVisibility(View.GONE);
                holder.txtPrecioE.setVisibility(View.GONE);
                holder.txtBultos.setVisibility(View.GONE);
            }

            if(linea.getLine()%2!=0){
            }

            if (linea!=null){
                if(holder.txtNombreProducto!=null){
                    holder.txtNombreProducto.setText(linea.getName());
                }
                if(holder.txtPartNumber!=null){
                    holder.txtPartNumber.setText(linea.getPartnumber());
                }
                if(holder.txtPriceA!=null){
                    // Each price is shown with the toString of its numeric object, with no extra
                    // formatting.
                    holder.txtPriceA.setText(linea.getPrice().toString());
                }
                if(holder.txtPriceB!=null){
                    holder.txtPriceB.setText(linea.getPriceb().toString());
                }
                if(holder.txtPriceC!=null){
                    holder.txtPriceC.setText(linea.getPricec().toString());
                }
                if(holder.txtPriceD!=null){
                    holder.txtPriceD.setText(linea.getPriced().toString());
                }
                if(holder.txtPrecioE!=null){
                    holder.txtPrecioE.setText(linea.getPricee().toString());
                }
                if(holder.txtBultos!=null){
                    try {
                        // Splits stock into whole boxes and leftover units: stock 25 with 12 units
                        // per box gives bulto 2 (25/12 = 2.08, truncated) and unidad 1 (25 - 24).
                        int bulto=new Double(linea.getStock().doubleValue()/linea.getUnidadescaja().doubleValue()).intValue();
                        int unidad = new Double(linea.getStock().doubleValue()-(bulto*linea.getUnidadescaja().doubleValue())).intValue();
                        // The label joins getNoteunidad with both counts, for example Cant.
                        // followed by the note, then 2 y 1 unidad.
                        holder.txtBultos.setText("Cant. " + linea.getNoteunidad()+ " " +bulto + " y " + unidad + " unidad");
                    }catch (Exception ex)
                    {
                    }
                }

            }

            return view;
        }
    }
}
