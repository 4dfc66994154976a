/*
 * Holds one user's settings and company details as plain fields with getters and setters, with
 * most switches stored as ints rather than booleans. The main logic is in setParametrosJSON, which
 * parses a JSON text and fills the price limits, base price fields, copy counts, printer type, FRM
 * values, serie, habilitarpvp and pvp. Each of those keys falls back to its own default when it is
 * missing or cannot be read. setCampoPrecioBaseU and setCampoPrecioBaseB keep each base price name
 * in step with its numeric tipo. Call order matters: setParametrosJSON overwrites those fields,
 * and any setter called after it overwrites the parsed value.
 */
package com.zenromex.entities;

import org.json.JSONObject;

public class Usuario {
    /**
     * Int fields without an initializer start at 0. Double fields without one start as null, so
     * unboxing them before a setter has run throws NullPointerException.
     */
    int id;
    String name;
    String login;
    String clave;
    /**
     * Starts as an empty string, so getNombrempresa returns "" rather than null until a setter
     * replaces it.
     */
    String nombrempresa="";
    String telfempresa;
    String webempresa;
    String direccempresa;
    String urllogo;
    int idbodega;
    int idcp;
    int idcc;
    int idsalesman;
    int nrolinped;
    String nota1;
    String nota2;
    String nota3;
    String nota4;
    int tiemposincronizacion;
    int sincronizalinea;
    int ventaenlinea;
    int creacliente;
    int cambiapvp;
    int stocklinea;
    int controlstock;
    int controlcupos;
    int impresora=0;
    /**
     * Both iva and descuentoMaximo stay null until their setters run, because no JSON key fills
     * them.
     */
    Double iva;
    Double descuentoMaximo;
    String bodegas;
    int usarBodegas=0;//0=No use bodegas
    int modificarPrecios=0;//0=No puede modificar precios
    Double porcentajeMaximoPrecio=0.0;//Porcentaje maximo del pmax
    int notificarGestion;
    String mailSupervisor="";
    String celularSupervisor="";
    int idbodegaoriginal;
    int idclasereporte;
    int tipoimpresora;
    int numerocopiasventa;
    int numerocopiascobro;
    /**
     * These four limits are set only by their setters or by setParametrosJSON. When parsing runs
     * and a key is absent, pminu and pminb get 0.0, pmaxb gets 2.0 and pmaxu gets 7.0.
     */
    Double pminu;
    Double pminb;
    Double pmaxu;
    Double pmaxb;
    /**
     * Both tipos start at 1 while both campo fields start as null, so a tipo and its name only
     * agree once a campo setter has run.
     */
    int tipoPrecioBaseU=1;
    int tipoPrecioBaseB=1;
    String campoPrecioBaseU;
    String campoPrecioBaseB;
    int controlvecimiento;
    int lghostlocal;
    /**
     * Keeps the raw JSON text exactly as it was given; the parsed values live in the separate
     * fields it fills.
     */
    String parametrosJSON;
    /**
     * The four FRM values stay 0 unless setParametrosJSON has parsed a JSON object. Once it has,
     * each missing or unreadable key sets its value to 1.
     */
    int FRM_FC;
    int FRM_NV;
    int FRM_NE;
    int FRM_REC;
    /**
     * These initial values match the fallbacks in setParametrosJSON, so an absent key leaves 0 and
     * 1 just as before.
     */
    int habilitarpvp=0;
    int pvp=1;
    /**
     * The field name starts with a capital letter, so setSerie assigns it without this and the
     * parameter keeps a different name.
     */
    String Serie;

    public int getHabilitarpvp() {
        return habilitarpvp;
    }

    public void setHabilitarpvp(int habilitarpvp) {
        this.habilitarpvp = habilitarpvp;
    }

    public int getPvp() {
        return pvp;
    }

    public void setPvp(int pvp) {
        this.pvp = pvp;
    }

    public int getFRM_FC() {return FRM_FC;}
    public void setFRM_FC(int FRM_FC) {this.FRM_FC = FRM_FC;}
    public int getFRM_NE() {return FRM_NE;}
    public void setFRM_NE(int FRM_NE) {this.FRM_NE = FRM_NE;}
    public int getFRM_NV() {return FRM_NV;}
    public void setFRM_NV(int FRM_NV) {this.FRM_NV = FRM_NV;}
    public int getFRM_REC() {return FRM_REC;}
    public void setFRM_REC(int FRM_REC) {this.FRM_REC = FRM_REC;}

    public String getSerie() {return Serie;}
    public void setSerie(String serie) {Serie = serie;}

    public int getNumerocopiascobro() {return numerocopiascobro;}
    public void setNumerocopiascobro(int nrocopias) {this.numerocopiascobro = nrocopias;}
    public int getNumerocopiasventa() {return numerocopiasventa;}
    public void setNumerocopiasventa(int nrocopias) {this.numerocopiasventa = nrocopias;}

    public int getTipoimpresora() {
        return tipoimpresora;
    }
    public void setTipoimpresora(int tipoimpresora) {
        this.tipoimpresora = tipoimpresora;
    }

    public Double getPminu() {
        return pminu;
    }
    public void setPminu(Double pminu) {
        this.pminu = pminu;
    }
    public Double getPminb() {
        return pminb;
    }
    public void setPminb(Double pminb) {
        this.pminb = pminb;
    }
    public Double getPmaxu() {
        return pmaxu;
    }
    public void setPmaxu(Double pmaxu) {
        this.pmaxu = pmaxu;
    }
    public Double getPmaxb() {
        return pmaxb;
    }
    public void setPmaxb(Double pmaxb) {
        this.pmaxb = pmaxb;
    }
    public String getCampoPrecioBaseU() {
        return campoPrecioBaseU;
    }
    /**
     * Stores the name and maps it to tipoPrecioBaseU: "pricea" to "pricee" become 1 to 5. For
     * example, "pricec" sets tipo 3.
     */
    public void setCampoPrecioBaseU(String campoPrecioBaseU) {
        // A switch on a String throws NullPointerException for null, so a null argument changes
        // neither the tipo nor the campo field.
        switch (campoPrecioBaseU){
            case "pricea":this.setTipoPrecioBaseU(1);break;
            case "priceb":this.setTipoPrecioBaseU(2);break;
            case "pricec":this.setTipoPrecioBaseU(3);break;
            case "priced":this.setTipoPrecioBaseU(4);break;
            case "pricee":this.setTipoPrecioBaseU(5);break;
            // Matching is case-sensitive and exact, so "PRICEC" or "" sets tipo 1 while the campo
            // field still keeps the unmatched text.
            default:this.setTipoPrecioBaseU(1);break;
        }
        this.campoPrecioBaseU = campoPrecioBaseU;
    }
    public String getCampoPrecioBaseB() {
        return campoPrecioBaseB;
    }
    /**
     * Uses the same mapping as setCampoPrecioBaseU but writes tipoPrecioBaseB. For example,
     * "priced" sets tipo 4.
     */
    public void setCampoPrecioBaseB(String campoPrecioBaseB) {
        switch (campoPrecioBaseB){
            case "pricea":this.setTipoPrecioBaseB(1);break;
            case "priceb":this.setTipoPrecioBaseB(2);break;
            case "pricec":this.setTipoPrecioBaseB(3);break;
            case "priced":this.setTipoPrecioBaseB(4);break;
            case "pricee":this.setTipoPrecioBaseB(5);break;
            default:this.setTipoPrecioBaseB(1);break;
        }
        this.campoPrecioBaseB = campoPrecioBaseB;
    }
    public int getTipoPrecioBaseU() {
        return tipoPrecioBaseU;
    }
    /**
     * Setting the tipo directly does not change campoPrecioBaseU, so the two can disagree
     * afterward.
     */
    public void setTipoPrecioBaseU(int tipoPrecioBaseU) {
        this.tipoPrecioBaseU = tipoPrecioBaseU;
    }
    public int getTipoPrecioBaseB() {
        return tipoPrecioBaseB;
    }
    public void setTipoPrecioBaseB(int tipoPrecioBaseB) {
        this.tipoPrecioBaseB = tipoPrecioBaseB;
    }
    public int getControlvecimiento() {
        return controlvecimiento;
    }
    public void setControlvecimiento(int controlvecimiento) {
        this.controlvecimiento = controlvecimiento;
    }

    public int getLghostlocal() {
        return lghostlocal;
    }
    public void setLghostlocal(int lghostlocal) {
        this.lghostlocal = lghostlocal;
    }

    public String getParametrosJSON() {
        return parametrosJSON;
    }
    /**
     * Fills many fields from one JSON string, and each key is tried on its own. Values already set
     * by other setters are overwritten only when parsing gets past the JSONObject constructor.
     */
    public void setParametrosJSON(String parametrosJSON) {
        // The raw text is stored before any checks, so getParametrosJSON returns it even when
        // parsing fails. A null argument is stored and then throws NullPointerException on the
        // length call below.
        this.parametrosJSON = parametrosJSON;
        // An empty string skips all parsing, so every field it would fill keeps its current value.
        if(parametrosJSON.length()>0){
            try {
                // Text that is not a valid JSON object throws here, and the outer catch swallows
                // it, so no field is changed.
                JSONObject json = new JSONObject(parametrosJSON);
                // Each key has its own try, so a missing or bad key only resets that one field to
                // its default and the rest still load.
                try {
                    this.setPminb(json.getDouble("pminb"));
                } catch (Exception e) {
                    this.setPminb(0.0);
                }
                try {
                    this.setPminu(json.getDouble("pminu"));
                } catch (Exception e) {
                    this.setPminu(0.0);
                }
                try {
                    this.setPmaxb(json.getDouble("pmaxb"));
                } catch (Exception e) {
                    this.setPmaxb(2.0);
                }
                try {
                    this.setPmaxu(json.getDouble("pmaxu"));
                } catch (Exception e) {
                    this.setPmaxu(7.0);
                }
                try {
                    // Goes through the setter so the tipo is updated too. If the key is missing,
                    // "pricec" is used, giving tipo 3; for the B side below, "priced" gives tipo
                    // 4.
                    this.setCampoPrecioBaseU(json.getString("campoPrecioBaseU"));
                } catch (Exception e) {
                    this.setCampoPrecioBaseU("pricec");
                }
                try {
                    this.setCampoPrecioBaseB(json.getString("campoPrecioBaseB"));
                } catch (Exception e) {
                    this.setCampoPrecioBaseB("priced");
                }
                try {
                    // Integer settings are read with getString and then parsed. For example, "2"
                    // gives 2 copies, while "dos" throws NumberFormatException, which falls back
                    // to 1.
                    this.setNumerocopiascobro(Integer.parseInt(json.getString("n_copia_cobro")));
                } catch (Exception e) {
                    this.setNumerocopiascobro(1);
                }
                try {
                    this.setNumerocopiasventa(Integer.parseInt(json.getString("n_copia_venta")));
                } catch (Exception e) {
                    this.setNumerocopiasventa(1);
                }
                try {
                    // A missing or unparsable tipo_prn sets the printer type to 1. The separate
                    // impresora field is never touched by this parse.
                    this.setTipoimpresora(Integer.parseInt(json.getString("tipo_prn")));
                } catch (Exception e) {
                    this.setTipoimpresora(1);
                }
                try {
                    // Each of the four FRM keys falls back to 1 on its own, so a bad frm_fc does
                    // not affect frm_nv, frm_ne or frm_rec.
                    this.setFRM_FC(Integer.parseInt(json.getString("frm_fc")));
                } catch (Exception e) {
                    this.setFRM_FC(1);
                }
                try {
                    this.setFRM_NV(Integer.parseInt(json.getString("frm_nv")));
                } catch (Exception e) {
                    this.setFRM_NV(1);
                }
                try {
                    this.setFRM_NE(Integer.parseInt(json.getString("frm_ne")));
                } catch (Exception e) {
                    this.setFRM_NE(1);
                }
                try {
                    this.setFRM_REC(Integer.parseInt(json.getString("frm_rec")));
                } catch (Exception e) {
                    this.setFRM_REC(1);
                }
                try {
                    // A missing serie key sets an empty string rather than leaving the previous
                    // value.
                    this.setSerie((json.getString("serie")));
                } catch (Exception e) {
                    this.setSerie("");
                }
                try {
                    // A missing or non-numeric habilitarpvp sets 0, and the pvp key below falls
                    // back to 1.
                    this.setHabilitarpvp((Integer.parseInt(json.getString("habilitarpvp"))));
                } catch (Exception e) {
                    this.setHabilitarpvp(0);
                }
                try {
                    this.setPvp((Integer.parseInt(json.getString("pvp"))));
                } catch (Exception e) {
                    this.setPvp(1);
                }
            }catch (Exception e){}
        }
    }


    public int getIdclasereporte() {
        return idclasereporte;
    }
    public void setIdclasereporte(int idclasereporte) {
        this.idclasereporte = idclasereporte;
    }

    /**
     * Nothing in this class derives idbodegaoriginal from idbodega; each is set only through its
     * own setter.
     */
    public int getIdbodegaoriginal() {
        return idbodegaoriginal;
    }
    public void setIdbodegaoriginal(int idbodegaoriginal) {
        this.idbodegaoriginal = idbodegaoriginal;
    }

    public int getImpresora() {
        return impresora;
    }
    public void setImpresora(int impresora) {
        this.impresora = impresora;
    }

    public Double getIva() {
        return iva;
    }
    public void setIva(Double iva) {
        this.iva = iva;
    }

    public Double getDescuentoMaximo() {
        return descuentoMaximo;
    }
    public void setDescuentoMaximo(Double descuentoMaximo) {
        this.descuentoMaximo = descuentoMaximo;
    }

    /**
     * The bodegas text is kept exactly as given and is not parsed here.
     */
    public String getBodegas() { return bodegas; }
    public void setBodegas(String bodegas) { this.bodegas = bodegas; }

    public int getUsarBodegas() {
        return usarBodegas;
    }
    public void setUsarBodegas(int usarBodegas) {
        this.usarBodegas = usarBodegas;
    }

    public int getModificarPrecios() {
        return modificarPrecios;
    }
    public void setModificarPrecios(int modificarPrecios) {
        this.modificarPrecios = modificarPrecios;
    }

    /**
     * Unlike the other Double fields, this one starts at 0.0, so reading it before setting never
     * unboxes a null.
     */
    public Double getPorcentajeMaximoPrecio() {
        return porcentajeMaximoPrecio;
    }
    public void setPorcentajeMaximoPrecio(Double porcentajeMaximoPrecio) {
        this.porcentajeMaximoPrecio = porcentajeMaximoPrecio;
    }

    public int getNotificarGestion() {
        return notificarGestion;
    }
    public void setNotificarGestion(int notificarGestion) {
        this.notificarGestion = notificarGestion;
    }

    /**
     * Starts as an empty string and becomes null only if null is passed to the setter; the same
     * holds for celularSupervisor.
     */
    public String getMailSupervisor() {
        return mailSupervisor;
    }
    public void setMailSupervisor(String mailSupervisor) {
        this.mailSupervisor = mailSupervisor;
    }
    public String getCelularSupervisor() {
        return celularSupervisor;
    }
    public void setCelularSupervisor(String celularSupervisor) {
        this.celularSupervisor = celularSupervisor;
    }

    public int getControlstock() {
        return controlstock;
    }
    public void setControlstock(int controlstock) {
        this.controlstock = controlstock;
    }

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Like the other int switches here, it is stored exactly as given, with no range check.
     */
    public int getStocklinea() { return stocklinea; }
    public void setStocklinea(int stocklinea) { this.stocklinea = stocklinea; }

    public int getControlcupos() {
        return controlcupos;
    }
    public void setControlcupos(int controlcupos) {
        this.controlcupos = controlcupos;
    }

    public int getCambiapvp() {
        return cambiapvp;
    }
    public void setCambiapvp(int cambiapvp) {
        this.cambiapvp = cambiapvp;
    }

    public int getCreacliente() {
        return creacliente;
    }
    public void setCreacliente(int creacliente) {
        this.creacliente = creacliente;
    }

    public int getVentaenlinea() {
        return ventaenlinea;
    }
    public void setVentaenlinea(int ventaenlinea) {
        this.ventaenlinea = ventaenlinea;
    }

    public int getSincronizalinea() {
        return sincronizalinea;
    }
    public void setSincronizalinea(int sincronizalinea) {
        this.sincronizalinea = sincronizalinea;
    }

    public int getTiemposincronizacion() {
        return tiemposincronizacion;
    }
    public void setTiemposincronizacion(int tiemposincronizacion) {
        this.tiemposincronizacion = tiemposincronizacion;
    }

    public int getNrolinped() {
        return nrolinped;
    }
    public void setNrolinped(int nrolinped) {
        this.nrolinped = nrolinped;
    }

    public int getIdsalesman() {
        return idsalesman;
    }
    public void setIdsalesman(int idsalesman) {
        this.idsalesman = idsalesman;
    }

    public int getIdcc() {
        return idcc;
    }
    public void setIdcc(int idcc) {
        this.idcc = idcc;
    }

    public int getIdcp() {
        return idcp;
    }
    public void setIdcp(int idcp) {
        this.idcp = idcp;
    }

    public int getIdbodega() {
        return idbodega;
    }
    public void setIdbodega(int idbodega) {
        this.idbodega = idbodega;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The login and clave values are returned exactly as they were set, with no trimming or other
     * change in this class.
     */
    public String getLogin() { return login; }
    public void setLogin(String login) {
        this.login = login;
    }

    public String getClave() {
        return clave;
    }
    public void setClave(String clave) {
        this.clave = clave;
    }

    public String getNombrempresa() {
        return nombrempresa;
    }
    public void setNombrempresa(String nombrempresa) {
        this.nombrempresa = nombrempresa;
    }

    public String getTelfempresa() {
        return telfempresa;
    }
    public void setTelfempresa(String telfempresa) {
        this.telfempresa = telfempresa;
    }

    public String getWebempresa() {
        return webempresa;
    }
    public void setWebempresa(String webempresa) {
        this.webempresa = webempresa;
    }

    public String getDireccempresa() {
        return direccempresa;
    }
    public void setDireccempresa(String direccempresa) {
        this.direccempresa = direccempresa;
    }

    public String getUrllogo() {
        return urllogo;
    }
    public void setUrllogo(String urllogo) {
        this.urllogo = urllogo;
    }

    /**
     * The four note fields are independent and stay null until set; no method here combines or
     * checks them.
     */
    public String getNota1() {
        return nota1;
    }
    public void setNota1(String nota1) {
        this.nota1 = nota1;
    }

    public String getNota2() {
        return nota2;
    }
    public void setNota2(String nota2) {
        this.nota2 = nota2;
    }

    public String getNota3() {
        return nota3;
    }
    public void setNota3(String nota3) {
        this.nota3 = nota3;
    }

    public String getNota4() {
        return nota4;
    }
    public void setNota4(String nota4) {
        this.nota4 = nota4;
    }
}
