/*
 * Shows a price list of items filtered by brand, group and a name or part-number text. onCreate
 * binds the views and fills the two spinners from the "BRAND" and "GRUPO" catalogs. The
 * getProductos click handler turns the current selections into a SQL WHERE fragment with getFiltro
 * and passes it, with the IVA checkbox state, to DataAccessObject.getItemsReport. The result goes
 * to ItemAdapter, which fills one lista_precios row per item with its prices and its stock split
 * into boxes and loose units. When the user's getModificarPrecios value is 3, some price fields
 * are hidden, both in the filter area and in every row.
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

public class ReporteItems extends AppCompatActivity {
    TextView txtNombreProducto;
    Spinner cboMarca;
    Spinner cboGrupo;
    TextView txtPvpA,txtPvpB,txtPvpE;
    CheckBox chkUnidades;
    CheckBox chkBultos;
    CheckBox chkIva;
    ImageButton btnBuscar;
    CheckBox chkPvp ;
    CheckBox chkPvpc ;
    CheckBox chkPvpb ;
    CheckBox chkPvpd ;
    ListView lstItems;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporte_items);

        ObtenerCampos();
        Utils.setAdapterSpinnerCatalogoOrderIdAll(cboMarca, "BRAND", this);
        Utils.setAdapterSpinnerCatalogoOrderIdAll(cboGrupo, "GRUPO", this);

    }

    /**
     * Must run after setContentView, since every lookup here searches the inflated
     * activity_reporte_items layout; onCreate also needs cboMarca and cboGrupo bound before it
     * fills the spinners.
     */
    public void ObtenerCampos() {

        cboMarca = (Spinner) findViewById(R.id.cboMarca);
        cboGrupo = (Spinner) findViewById(R.id.cboGrupo);
        txtNombreProducto = (TextView) findViewById(R.id.txtNombreProducto);
        txtPvpA  = (TextView) findViewById(R.id.txtPvpA);
        txtPvpB  = (TextView) findViewById(R.id.txtPvpB);
        txtPvpE  = (TextView) findViewById(R.id.txtPvpE);


        btnBuscar = (ImageButton) findViewById(R.id.btnBuscar);
        lstItems=(ListView) findViewById(R.id.lstItems);

        chkIva=(CheckBox)findViewById(R.id.chkIva);
        chkPvp=(CheckBox)findViewById(R.id.chkpvp);
        chkPvpb=(CheckBox)findViewById(R.id.chkpvpb);
        chkPvpc=(CheckBox)findViewById(R.id.chkpvpc);
        chkPvpd=(CheckBox)findViewById(R.id.chkpvpd);
        chkBultos=(CheckBox)findViewById(R.id.chkBultos);
        chkUnidades=(CheckBox)findViewById(R.id.chkUnidad);

        // Needs Contexto.usuario to be set before this screen opens; a value of 3 hides the three
        // filter price fields, and any other value leaves them shown.
        int modificoPrecios = Contexto.usuario.getModificarPrecios();
        if (modificoPrecios==3){
            txtPvpA.setVisibility(View.GONE);
            txtPvpB.setVisibility(View.GONE);
            txtPvpE.setVisibility(View.GONE);
        }

    }
    public  void OnClickCheck(View view){
        int id= view.getId();


    }

    /**
     * Bound from the layout as a click handler, hence the View parameter. Each call runs a fresh
     * query and replaces the list's adapter, so earlier results are dropped rather than merged.
     */
    public void getProductos(View view) {
        ArrayList<Item> listaItems = DataAccessObject.getItemsReport(getFiltro(), chkIva.isChecked());
        ItemAdapter adapter = new ItemAdapter(this, R.layout.lista_precios, listaItems);
        lstItems.setAdapter(adapter);


    }


    /**
     * Each spinner row is a Cursor whose column 0 holds the catalog id, and -1 there adds no
     * condition for that catalog. signoActual records whether a where has been written, so the
     * first condition opens with where and later ones join with and. Example: brand 5, group -1
     * and text abc give "   where idbrand=5  and (name like '%abc%' or partnumber= 'abc')"; with
     * nothing set, only blanks come back.
     */
    public String getFiltro(){
        Cursor cursor;
        cursor = (Cursor) cboMarca.getItemAtPosition(cboMarca.getSelectedItemPosition());
        int marca = cursor.getInt(0);
        cursor = (Cursor) cboGrupo.getItemAtPosition(cboGrupo.getSelectedItemPosition());
        int grupo = cursor.getInt(0);
        // single quotes are doubled so the text stays inside the SQL literal
        String namProducto = txtNombreProducto.getText().toString().replace("'", "''");


        String sql = "  ";

        int signoActual = 0;
        if (marca!=-1){
            sql=sql+" where idbrand="+marca+" ";
            signoActual=1;
        }
        if (grupo!=-1){
            if(signoActual==1) {
                sql = sql + " and idgrupo="+grupo+" ";
            }else {
                sql = sql + " where idgrupo="+grupo+" ";
                signoActual=1;
            }
        }

        // The text matches a name anywhere inside it or a part number exactly; in the first branch
        // the pair is wrapped in parentheses so the or does not override the earlier and
        // conditions.
        if (namProducto.length()!=0){
            if(signoActual==1) {
                sql = sql + " and (name like '%"+namProducto+"%' or partnumber= '"+namProducto+"')";
            }else {
                sql = sql + " where name like '%"+namProducto+"%'"+"or partnumber= '"+namProducto+"'";
            }
        }

        return sql;
    }

    /**
     * Renders the items returned by getItemsReport, keeping the list for getView and the activity
     * for its layout inflater.
     */
    public class ItemAdapter extends ArrayAdapter<Item> {
        private final Activity context;
        private final ArrayList<Item> itemList;

        public ItemAdapter(Activity context, int idLayout, ArrayList<Item> itemList) {
            super(context, idLayout, itemList);
            this.context = context;
            this.itemList = itemList;
        }


        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                view = inflater.inflate(R.layout.lista_precios, null);


            }
            final ViewHolder holder = new ViewHolder();
            holder.txtNombreProducto = (TextView) view.findViewById(R.id.txtNombreProducto);
            holder.txtPartNumber = (TextView) view.findViewById(R.id.txtPartNumber);
            holder.txtPriceA = (TextView) view.findViewById(R.id.txtPriceA);
            holder.txtPriceB = (TextView) view.findViewById(R.id.txtPriceB);
            holder.txtPriceC = (TextView) view.findViewById(R.id.txtPriceC);
            holder.txtPriceD= (TextView) view.findViewById(R.id.txtPriceD);
            holder.txtPrecioE = (TextView) view.findViewById(R.id.txtPrecioE);
            holder.txtBultos = (TextView) view.findViewById(R.id.txtBultos);
            holder.precioLayout = (LinearLayout) view.findViewById(R.id.precioLayout);

            Item linea = itemList.get(position);

            // Same rule as the filter area: a value of 3 hides prices A, B and E and the box count
            // in this row.
            int modificoPrecios = Contexto.usuario.getModificarPrecios();
            if (modificoPrecios==3){
                holder.txtPriceA.setVisibility(View.GONE);
                holder.txtPriceB.setVisibility(View.GONE);
                holder.txtPrecioE.setVisibility(View.GONE);
                holder.txtBultos.setVisibility(View.GONE);
            }


            if (linea.getLine() % 2 != 0) {
            }

            if (linea != null) {
                if (holder.txtNombreProducto != null) {
                    holder.txtNombreProducto.setText(linea.getName());
                }
                if (holder.txtPartNumber != null) {
                    holder.txtPartNumber.setText(linea.getPartnumber());
                }
                if (holder.txtPriceA != null) {
                    holder.txtPriceA.setText(linea.getPrice().toString());
                }
                if (holder.txtPriceB != null) {
                    holder.txtPriceB.setText(linea.getPriceb().toString());
                }
                if (holder.txtPriceC != null) {
                    holder.txtPriceC.setText(linea.getPricec().toString());
                }
                if (holder.txtPriceD != null) {
                    holder.txtPriceD.setText(linea.getPriced().toString());
                }
                if (holder.txtPrecioE != null) {
                    holder.txtPrecioE.setText(linea.getPricee().toString());
                }
                if (holder.txtBultos != null) {
                    // Boxes are the whole part of stock divided by units per box, and the
                    // remainder is loose units: stock 25 with 12 per box gives 2 boxes and 25 − 24
                    // = 1 unit. Any exception here is caught and leaves the quantity text as it
                    // was.
                    try {
                        int bultos   = new Double(linea.getStock()/linea.getUnidadescaja()).intValue();
                        int unidades = new Double(linea.getStock() - (bultos * linea.getUnidadescaja())).intValue();
                        holder.txtBultos.setText("Cant. "+linea.getNoteunidad()+" "+bultos+" y "+ unidades+" unidad");
                    }catch (Exception e){

                    }
                }


            }

            return view;
        }

    }
    /**
     * Field holder for one lista_precios row; getView fills a new one each time it draws a row.
     */
    static class ViewHolder {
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

}
