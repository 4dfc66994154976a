package com.zenromex.entities;

public class Parametros {

	/**
	 * ruc starts as an empty string, while nombreempresa, usuario and bodega start as null. url
	 * has a default that getUrl also falls back to.
	 */
	String  nombreempresa,usuario,bodega, url="http://www.erp-server.example",ruc="";
	/**
	 * The "=0" applies only to imprimir. PermitirsinStock is 0 through the int default.
	 */
	int PermitirsinStock,imprimir=0;
	/**
	 * Fixed addresses of the vendor's service (ConsumeJson), of its mail service (SendMessages)
	 * and of the crash reports (GhostM sets ACRA's formUri from urlAcra); a run points them at
	 * another host.
	 */
	public static String urlApi="http://www.sync-service.example/apiv2/api.php",
			urlMail="http://mail-service.example/apiv2/api.php",
			urlAcra="http://acra.example/acra-ghost/_design/acra-storage/_update/report";
	
	public String getNombreempresa() {
		return nombreempresa;
	}
	public void setNombreempresa(String nombreempresa) {
		this.nombreempresa = nombreempresa;
	}
 
	public int getPermitirsinStock() {
		return PermitirsinStock;
	}
	public void setPermitirsinStock(int permitirsinStock) {
		this.PermitirsinStock = permitirsinStock;
	}
	public String getUrl() {
		 // The null test must come first: the || operator short-circuits, so length() is never
		 // called on null. A null or empty value set through setUrl yields the same default as the
		 // field initializer.
		 if(url == null || url.length() == 0)
			 return "http://www.erp-server.example";
	     return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	
	public String getBodega() {
		return bodega;
	}
	public void setBodega(String bodega) {
		this.bodega = bodega;
	}
	public String getRuc() {
		return ruc;
	}
	public void setRuc(String ruc) {
		this.ruc = ruc;
	}
	public int getImprimir() {
		return imprimir;
	}
	public void setImprimir(int imprimir) {
		this.imprimir = imprimir;
	}
	
	
	
	
}
