/*
 * Carries one item record as plain mutable fields, each read and written through its own getter
 * and setter pair, with no constructor logic and no checks between fields. Text and identifiers
 * are Strings, amounts and quantities are boxed Doubles that stay null until set, and counters and
 * flags are ints that start at 0, apart from tipoPrecioAplicado, which starts at -1. Only two
 * members do more than copy a value: getUnidadescaja replaces unusable values with 1 on read, and
 * setParametrosJSON tries a JSON parse of the text it stores. The promotion list is shared by
 * reference between the caller and the Item.
 */
package com.zenromex.entities;

import java.util.ArrayList;

import org.json.JSONObject;

public class Item {
	/**
	 * String fields start as null, and none of their getters substitutes a default.
	 */
	String id;
	String name;
	String note;
	String noteunidad;
	String partnumber;
	String codigo2;
	/**
	 * Boxed Double fields, from here through descEsp and the stk slots, start as null; assigning a
	 * getter's result to a primitive, as in double c = item.getCosto(), throws
	 * NullPointerException until the matching setter has stored a value.
	 */
	Double costo;
	Double price;
	Double priceb;
	Double pricec;
	Double priced;
	Double pricee;
	Double stock;
	Double pedido;
	Double unidadescaja;
	/**
	 * These int fields default to 0 when never set, so a getter returning 0 cannot show whether
	 * the value was stored or left unset.
	 */
	int PromCant;
	int BaseCant;
	int Base2;
	int Promo2;
	int act_prom2;
	Double PromDesc1;
	Double PromDesc2;
	Double PromDesc3;
	Double PromDesc4;
	Double PromDesc5;
	Double PromDesc;
	Double descEsp;
	String idcp;
	String idcc;
	String idgrupo;
	String idbrand;
	int iva;
	int isservice;
	String tipo;
	String idprom;
	String idItemProm;
	String idsupplier;
	String parametrosJSON;
	int line, noventa;
	/**
	 * Sixty separate Double slots, stk00 to stk59, each with its own getter and setter rather than
	 * an array; there is no indexed access, so code that picks a slot by number must map that
	 * number to a method itself, and adding a slot means a new field plus a getter and a setter.
	 */
	Double stk00,stk01,stk02,stk03,stk04,stk05,stk06,stk07,stk08,stk09,stk10,
	stk11,stk12,stk13,stk14,stk15,stk16,stk17,stk18,stk19,stk20,
	stk21,stk22,stk23,stk24,stk25,stk26,stk27,stk28,stk29,stk30,
	stk31,stk32,stk33,stk34,stk35,stk36,stk37,stk38,stk39,stk40,
    stk41,stk42,stk43,stk44,stk45,stk46,stk47,stk48,stk49,stk50,
    stk51,stk52,stk53,stk54,stk55,stk56,stk57,stk58,stk59;
	/**
	 * Starts as null, not as an empty list, so code that iterates getPromocions() on a fresh Item
	 * must check for null first.
	 */
	ArrayList<Promocion> promocions;
	/**
	 * Starts at -1 instead of the int default 0, so a reader can tell an Item whose value was
	 * never set from one set to 0; nothing in this class changes it except setTipoPrecioAplicado.
	 */
	int  tipoPrecioAplicado = -1; 
	
	
	public int getNoventa() {
		return noventa;
	}

	public void setNoventa(int noventa) {
		this.noventa = noventa;
	}

	
	public int getTipoPrecioAplicado() {
		return tipoPrecioAplicado;
	}

	public void setTipoPrecioAplicado(int tipoPrecioAplicado) {
		this.tipoPrecioAplicado = tipoPrecioAplicado;
	}

	public Double getCosto() {
		return costo;
	}
	
    public void setCosto(Double costo) {
		this.costo = costo;
	}
    public String getNoteunidad() {
		return noteunidad;
	}

	public void setNoteunidad(String noteunidad) {
		this.noteunidad = noteunidad;
	}

	/**
	 * The stk accessors below are not in numeric order: 21 to 59 come first, then 11 to 20, then
	 * 00 to 10 further down.
	 */
	public Double getStk21() {
		return stk21;
	}

	public void setStk21(Double stk21) {
		this.stk21 = stk21;
	}

	public Double getStk22() {
		return stk22;
	}

	public void setStk22(Double stk22) {
		this.stk22 = stk22;
	}

	public Double getStk23() {
		return stk23;
	}

	public void setStk23(Double stk23) {
		this.stk23 = stk23;
	}

	public Double getStk24() {
		return stk24;
	}

	public void setStk24(Double stk24) {
		this.stk24 = stk24;
	}

	public Double getStk25() {
		return stk25;
	}

	public void setStk25(Double stk25) {
		this.stk25 = stk25;
	}

	public Double getStk26() {
		return stk26;
	}

	public void setStk26(Double stk26) {
		this.stk26 = stk26;
	}

	public Double getStk27() {
		return stk27;
	}

	public void setStk27(Double stk27) {
		this.stk27 = stk27;
	}

	public Double getStk28() {
		return stk28;
	}

	public void setStk28(Double stk28) {
		this.stk28 = stk28;
	}

	public Double getStk29() {
		return stk29;
	}

	public void setStk29(Double stk29) {
		this.stk29 = stk29;
	}

	public Double getStk30() {
		return stk30;
	}

	public void setStk30(Double stk30) {
		this.stk30 = stk30;
	}

	public Double getStk31() {
		return stk31;
	}

	public void setStk31(Double stk31) {
		this.stk31 = stk31;
	}

	public Double getStk32() {
		return stk32;
	}

	public void setStk32(Double stk32) {
		this.stk32 = stk32;
	}

	public Double getStk33() {
		return stk33;
	}

	public void setStk33(Double stk33) {
		this.stk33 = stk33;
	}

	public Double getStk34() {
		return stk34;
	}

	public void setStk34(Double stk34) {
		this.stk34 = stk34;
	}

	public Double getStk35() {
		return stk35;
	}

	public void setStk35(Double stk35) {
		this.stk35 = stk35;
	}

	public Double getStk36() {
		return stk36;
	}

	public void setStk36(Double stk36) {
		this.stk36 = stk36;
	}

	public Double getStk37() {
		return stk37;
	}

	public void setStk37(Double stk37) {
		this.stk37 = stk37;
	}

	public Double getStk38() {
		return stk38;
	}

	public void setStk38(Double stk38) {
		this.stk38 = stk38;
	}

	public Double getStk39() {
		return stk39;
	}

	public void setStk39(Double stk39) {
		this.stk39 = stk39;
	}

	public Double getStk40() {
		return stk40;
	}

	public void setStk40(Double stk40) {
		this.stk40 = stk40;
	}

	public Double getStk41() {
		return stk41;
	}

	public void setStk41(Double stk41) {
		this.stk41 = stk41;
	}

	public Double getStk42() {
		return stk42;
	}

	public void setStk42(Double stk42) {
		this.stk42 = stk42;
	}

	public Double getStk43() {
		return stk43;
	}

	public void setStk43(Double stk43) {
		this.stk43 = stk43;
	}

	public Double getStk44() {
		return stk44;
	}

	public void setStk44(Double stk44) {
		this.stk44 = stk44;
	}

	public Double getStk45() {
		return stk45;
	}

	public void setStk45(Double stk45) {
		this.stk45 = stk45;
	}

	public Double getStk46() {
		return stk46;
	}

	public void setStk46(Double stk46) {
		this.stk46 = stk46;
	}

	public Double getStk47() {
		return stk47;
	}

	public void setStk47(Double stk47) {
		this.stk47 = stk47;
	}

	public Double getStk48() {
		return stk48;
	}

	public void setStk48(Double stk48) {
		this.stk48 = stk48;
	}

	public Double getStk49() {
		return stk49;
	}

	public void setStk49(Double stk49) {
		this.stk49 = stk49;
	}

	public Double getStk50() {
		return stk50;
	}

	public void setStk50(Double stk50) {
		this.stk50 = stk50;
	}

	public Double getStk51() {
		return stk51;
	}

	public void setStk51(Double stk51) {
		this.stk51 = stk51;
	}

	public Double getStk52() {
		return stk52;
	}

	public void setStk52(Double stk52) {
		this.stk52 = stk52;
	}

	public Double getStk53() {
		return stk53;
	}

	public void setStk53(Double stk53) {
		this.stk53 = stk53;
	}

	public Double getStk54() {
		return stk54;
	}

	public void setStk54(Double stk54) {
		this.stk54 = stk54;
	}

	public Double getStk55() {
		return stk55;
	}

	public void setStk55(Double stk55) {
		this.stk55 = stk55;
	}

	public Double getStk56() {
		return stk56;
	}

	public void setStk56(Double stk56) {
		this.stk56 = stk56;
	}

	public Double getStk57() {
		return stk57;
	}

	public void setStk57(Double stk57) {
		this.stk57 = stk57;
	}

	public Double getStk58() {
		return stk58;
	}

	public void setStk58(Double stk58) {
		this.stk58 = stk58;
	}

	public Double getStk59() {
		return stk59;
	}

	public void setStk59(Double stk59) {
		this.stk59 = stk59;
	}
	
	public Double getStk11() {
		return stk11;
	}

	public void setStk11(Double stk11) {
		this.stk11 = stk11;
	}

	public Double getStk12() {
		return stk12;
	}

	public void setStk12(Double stk12) {
		this.stk12 = stk12;
	}

	public Double getStk13() {
		return stk13;
	}

	public void setStk13(Double stk13) {
		this.stk13 = stk13;
	}

	public Double getStk14() {
		return stk14;
	}

	public void setStk14(Double stk14) {
		this.stk14 = stk14;
	}

	public Double getStk15() {
		return stk15;
	}

	public void setStk15(Double stk15) {
		this.stk15 = stk15;
	}

	public Double getStk16() {
		return stk16;
	}

	public void setStk16(Double stk16) {
		this.stk16 = stk16;
	}

	public Double getStk17() {
		return stk17;
	}

	public void setStk17(Double stk17) {
		this.stk17 = stk17;
	}

	public Double getStk18() {
		return stk18;
	}

	public void setStk18(Double stk18) {
		this.stk18 = stk18;
	}

	public Double getStk19() {
		return stk19;
	}

	public void setStk19(Double stk19) {
		this.stk19 = stk19;
	}

	public Double getStk20() {
		return stk20;
	}

	public void setStk20(Double stk20) {
		this.stk20 = stk20;
	}
	
	/**
	 * Returns the stored list itself, so adding or removing elements through the result changes
	 * what this Item holds.
	 */
	public ArrayList<Promocion> getPromocions() {
		return promocions;
	}

	/**
	 * Keeps the caller's list by reference; later changes the caller makes to that list show
	 * through getPromocions.
	 */
	public void setPromocions(ArrayList<Promocion> promocions) {
		this.promocions = promocions;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getPartnumber() {
		return partnumber;
	}

	public void setPartnumber(String partnumber) {
		this.partnumber = partnumber;
	}

	public String getCodigo2() {
		return codigo2;
	}

	public void setCodigo2(String codigo2) {
		this.codigo2 = codigo2;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}
	public Double getPriceb() {
		return priceb;
	}

	public void setPriceb(Double priceb) {
		this.priceb = priceb;
	}
	public Double getPricec() {
		return pricec;
	}

	public void setPricec(Double pricec) {
		this.pricec = pricec;
	}
	public Double getPriced() {
		return priced;
	}

	public void setPriced(Double priced) {
		this.priced = priced;
	}
	public Double getPricee() {
		return pricee;
	}

	public void setPricee(Double pricee) {
		this.pricee = pricee;
	}
	

	public Double getStock() {
		return stock;
	}

	public void setStock(Double stock) {
		this.stock = stock;
	}

	public int getBaseCant() {
		return BaseCant;
	}

	/**
	 * The field name is capitalised and the parameter is not, so the plain assignment reaches the
	 * field without this; the same holds in the setters for PromCant, Base2, Promo2, PromDesc and
	 * PromDesc1 to PromDesc5, and renaming a parameter to match its field exactly would make it
	 * assign to itself.
	 */
	public void setBaseCant(int baseCant) {
		BaseCant = baseCant;
	}

	public int getPromCant() {
		return PromCant;
	}

	public void setPromCant(int promCant) {
		PromCant = promCant;
	}

	public int getBase2() {
		return Base2;
	}

	public void setBase2(int base2) {
		Base2 = base2;
	}

	public int getPromo2() {
		return Promo2;
	}

	public void setPromo2(int promo2) {
		Promo2 = promo2;
	}

	public int getAct_prom2() {
		return act_prom2;
	}

	public void setAct_prom2(int act_prom2) {
		this.act_prom2 = act_prom2;
	}

	public Double getDescEsp() {
		return descEsp;
	}

	public void setDescEsp(Double descEsp) {
		this.descEsp = descEsp;
	}

	public  Double getPromDesc() {
		return PromDesc;
	}

	public void setPromDesc(Double promDesc) {
		PromDesc = promDesc;
	}

	public Double getPromDesc1() {
		return PromDesc1;
	}

	public void setPromDesc1(Double promDesc1) {
		PromDesc1 = promDesc1;
	}

	public Double getPromDesc2() {
		return PromDesc2;
	}

	public void setPromDesc2(Double promDesc2) {
		PromDesc2 = promDesc2;
	}

	public Double getPromDesc3() {
		return PromDesc3;
	}

	public void setPromDesc3(Double promDesc3) {
		PromDesc3 = promDesc3;
	}

	public Double getPromDesc4() {
		return PromDesc4;
	}

	public void setPromDesc4(Double promDesc4) {
		PromDesc4 = promDesc4;
	}

	public Double getPromDesc5() {
		return PromDesc5;
	}

	public void setPromDesc5(Double promDesc5) {
		PromDesc5 = promDesc5;
	}

	// Falls back to 1 when the value is missing, zero or NaN.
	public Double getUnidadescaja() {
		Double d;
		try {
			// A null field makes doubleValue() throw NullPointerException, which the catch turns
			// into 1; 0.0 and -0.0 both compare equal to 0 and give 1; NaN fails the first test
			// and isNaN sends it to the last branch, giving 1; any other value, such as 12.0, -3.0
			// or infinity, is returned as stored.
			if( unidadescaja.doubleValue() == 0)
				d = Double.valueOf(1);
			else if (!unidadescaja.isNaN())
				d = unidadescaja;
			else 
				d = Double.valueOf(1);
		}catch(Exception e) {
			d = Double.valueOf(1);
		}
		// The field itself is never changed here, so after setUnidadescaja(0.0) this getter yields
		// 1.0 while the field still holds 0.0.
		return d;
	}

	/**
	 * Stores the value as given, including null, zero or NaN; the substitution with 1 happens only
	 * on read.
	 */
	public void setUnidadescaja(Double unidadescaja) {
		this.unidadescaja = unidadescaja;
	}

	public String getIdbrand() {
		return idbrand;
	}

	public void setIdbrand(String idbrand) {
		this.idbrand = idbrand;
	}

	public String getIdgrupo() {
		return idgrupo;
	}

	public void setIdgrupo(String idgrupo) {
		this.idgrupo = idgrupo;
	}

	public String getIdprom() {
		return idprom;
	}

	public void setIdprom(String idprom) {
		this.idprom = idprom;
	}

	public String getIdsupplier() {
		return idsupplier;
	}

	public void setIdsupplier(String idsupplier) {
		this.idsupplier = idsupplier;
	}

	public String getIdItemProm() {
		return idItemProm;
	}

	public void setIdItemProm(String idItemProm) {
		this.idItemProm = idItemProm;
	}
	public String getIdcc() {
		return idcc;
	}

	public void setIdcc(String idcc) {
		this.idcc = idcc;
	}
	
	public String getIdcp() {
		return idcp;
	}

	public void setIdcp(String idcp) {
		this.idcp = idcp;
	}

	public int getIva() {
		return iva;
	}

	public void setIva(int iva) {
		this.iva = iva;
	}

	public int getIsservice() {
		return isservice;
	}

	public void setIsservice(int isservice) {
		this.isservice = isservice;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public Double getPedido() {
		return pedido;
	}

	public void setPedido(Double pedido) {
		this.pedido = pedido;
	}

	public Double getStk00() {
		return stk00;
	}

	public void setStk00(Double stk00) {
		this.stk00 = stk00;
	}

	public Double getStk01() {
		return stk01;
	}

	public void setStk01(Double stk01) {
		this.stk01 = stk01;
	}

	public Double getStk02() {
		return stk02;
	}

	public void setStk02(Double stk02) {
		this.stk02 = stk02;
	}

	public Double getStk03() {
		return stk03;
	}

	public void setStk03(Double stk03) {
		this.stk03 = stk03;
	}

	public Double getStk04() {
		return stk04;
	}

	public void setStk04(Double stk04) {
		this.stk04 = stk04;
	}

	public Double getStk05() {
		return stk05;
	}

	public void setStk05(Double stk05) {
		this.stk05 = stk05;
	}

	public Double getStk06() {
		return stk06;
	}

	public void setStk06(Double stk06) {
		this.stk06 = stk06;
	}

	public Double getStk07() {
		return stk07;
	}

	public void setStk07(Double stk07) {
		this.stk07 = stk07;
	}

	public Double getStk08() {
		return stk08;
	}

	public void setStk08(Double stk08) {
		this.stk08 = stk08;
	}

	public Double getStk09() {
		return stk09;
	}

	public void setStk09(Double stk09) {
		this.stk09 = stk09;
	}

	public Double getStk10() {
		return stk10;
	}

	public void setStk10(Double stk10) {
		this.stk10 = stk10;
	}

	
 


	/**
	 * Returns the text exactly as last passed to the setter, which may be null, empty or not valid
	 * JSON.
	 */
	public String getParametrosJSON() {
		return parametrosJSON;
	}

	public void setParametrosJSON(String parametrosJSON) {
		// The field is assigned before the parse, so the text is kept whether it parses or not.
		this.parametrosJSON = parametrosJSON;
		// Only tries to parse the text; the result is not kept.
		if(parametrosJSON != null && parametrosJSON.length() >0) {
			try {
				new JSONObject(parametrosJSON);
			}catch(Exception ex) {
			}
		}
	}
 
	
	
}
