/*
 * Gives the app its SQLite database in two ways that share one file name. The open path checks
 * whether DB_PATH + DB_NAME can be opened. If it cannot, it copies a bundled asset over that file,
 * then keeps a read-only handle in myDataBase. The SQLiteOpenHelper path runs onCreate or
 * onUpgrade, and both call CrearBase. CrearBase is a script of CREATE TABLE IF NOT EXISTS
 * statements and INSERT OR IGNORE seed rows, plus one DROP and one DELETE. close shuts both the
 * myDataBase handle and the helper's own connection, and createDataBase calls it between making
 * the file and copying over it.
 */
package com.zenromex.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Manejo de Base de Datos SQLite en Android.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
 
    //La versión
    private static final int DB_VERSION = 1;
    //Ruta de las bases de datos de la aplicación
    private static String DB_PATH = "/data/data/com.zenromex/databases/";
    //El nombre de nuestra base de datos.
    private static String DB_NAME = "zenromex";
 
    /**
     * Read-only handle set only by open() and released by close(). It stays null until open() has
     * run, which is why close() checks it before closing.
     */
    private SQLiteDatabase myDataBase;    
    /**
     * Kept only so copyDataBase can reach the app's assets through getAssets().
     */
    private final Context myContext;
 
    /**
     * En vez de utilizar el constructor por defecto tenemos que crear uno propio
     * que reciba el contexto de nuestra Activity y guarde una referencia.
     * 
     * @param context
     */
    public DataBaseHelper(Context context) {
        // DB_NAME is the file the helper manages, and DB_VERSION is compared with the version
        // stored in that file. A new file leads to onCreate, and a stored version lower than
        // DB_VERSION leads to onUpgrade. The null factory means the helper uses the default cursor
        // type.
        super(context, DB_NAME, null, DB_VERSION);
        this.myContext = context;
 
    }	
 
    /**
     * Con este método crearemos la base de datos en la carpeta de nuestra app
     * copiándola desde los assets. Si ya estaba creada no hará nada.
     * */
    public void createDataBase() throws IOException{
        // checkDataBase returns false whenever a read-only open of the file fails for any reason,
        // not only when the file is missing. In that case the asset copy below writes over
        // whatever is there.
        boolean dbExist = checkDataBase();
        // getReadableDatabase makes the helper create the file, and its folder, under the
        // context's database path. On a new file that also runs onCreate, and so CrearBase. The
        // copy then replaces that file, so the asset's content is what remains, not the tables
        // CrearBase just made.
        if(!dbExist){
        	//SI la BDD no Existe, creala desde afuera!
        	getReadableDatabase();
        	// Closed before the copy overwrites the file under it.
        	close();
            // The copy only starts after close() has run. That close() is this class's override,
            // so it also closes myDataBase if an earlier open() had set it.
            try {
     
            //copiar la nueva BDD desde los ASSETS
            copyDataBase();
     
        	} catch (IOException e) {
     
            // An IOException from the copy leaves here as java.lang.Error, not as the declared
            // IOException. Handlers that catch IOException or Exception will not stop it.
            throw new Error("Error copiando database");
     
	         }
        }
     
    }
    /**
     * Static and stateless, so it can run on any SQLiteDatabase handed in, such as the one passed
     * to onCreate or onUpgrade. Most statements use IF NOT EXISTS or OR IGNORE, so existing tables
     * and seed rows survive a second run. The exceptions are PARAMETROS, which is dropped, and
     * cliente, whose rows are deleted. Table names in SQLite ignore case, so CIUDADES and
     * ciudades, or cliente and CLIENTE, name the same table.
     */
    public static void CrearBase(SQLiteDatabase db) 
    {
    	// crea la bdd desde cero!
        db.execSQL("DROP TABLE if exists PARAMETROS");
        // The DROP just above means PARAMETROS comes back empty on every run. Its URL, RUC,
        // USUARIO and BODEGA values do not survive onUpgrade and must be written again afterwards.
        db.execSQL("CREATE TABLE IF NOT EXISTS PARAMETROS (URL TEXT,RUC TEXT, USUARIO TEXT,BODEGA TEXT)");
        // Has no primary key or unique column, so nothing stops the same ID from being inserted
        // twice.
        db.execSQL("CREATE TABLE IF NOT EXISTS RASTREOVENDEDOR (ID INTEGER, IDCLIENTE  INTEGER, FECHA TEXT,HORA TEXT, NOTA TEXT, IDVISITA INTEGER,SINCRONIZADO NUMERIC,FECHASINCRONIZADO TEXT,LONGITUD NUMERIC, LATITUD NUMERIC,IDRUTA INTEGER)");
        // AUTOINCREMENT makes SQLite hand out ids that only grow and are never reused, even after
        // rows are deleted. It tracks them in the sqlite_sequence table.
        db.execSQL("CREATE TABLE IF NOT EXISTS cxc (id INTEGER PRIMARY KEY AUTOINCREMENT,referencia varchar(30),fecha date,vence date,total double default 0,saldo double default 0,cuota int default 1,idcustomer int,idsalesman int,idcuota int,idInvoice int,idcc int,idcp int)");
        // ID INTEGER PRIMARY KEY is the rowid, so inserting NULL or leaving ID out gets the next
        // free id. SINCRONIZADO starts at 0 for new rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS RECAUDACION(ID INTEGER PRIMARY KEY, IDTIPOPAGO INTEGER, MONTO NUMERIC, IDBANCO INTEGER, REFERENCIA TEXT, NOTA TEXT, FECHA TEXT, HORA TEXT, IDCLIENTE INTEGER, VOID INTEGER, IDVENDEDOR INTEGER, FECHADOC TEXT, CODERETFTE INTEGER,c_lng DOUBLE,c_lat DOUBLE,SINCRONIZADO INT DEFAULT 0,FECHASINCRONIZADO DATE,IDRUTA INTEGER, NUMERORECIBO TEXT,NUMEROCUENTA TEXT,IDUSER INT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS ITEMRECAUDACION (ID INTEGER PRIMARY KEY, IDFAC INTEGER, IDREC INTEGER, MONTO NUMERIC, TIPO INTEGER, IDCUOTA INTEGER, CUOTA INTEGER,SINCRONIZADO INT DEFAULT 0,FECHASINCRONIZADO DATE)");
        // The key is ruc, not id. A second cliente with the same ruc is rejected, while id may
        // repeat or be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS cliente (id int  ,ruc varchar(20) PRIMARY KEY,name varchar(140) DEFAULT '',comercio varchar(140) DEFAULT '',address varchar(200) DEFAULT '',city varchar(40) DEFAULT '',email varchar(100) DEFAULT '',phone varchar(20) DEFAULT '',pvp int DEFAULT 1,codigo varchar(20) DEFAULT '',opcionpvp varchar(5) DEFAULT '',idsalesman int ,idzona int ,notas varchar(200) DEFAULT '',secuencia int  ,cupo double DEFAULT '',tipocliente int ,diascredito int ,idvisita int ,longitud DOUBLE,latitud DOUBLE,sincronizado int DEFAULT 0,fechasincronizado DATE ,origen int DEFAULT 0 ,horavisita varchar(8) DEFAULT '')");
    	// Runs on every call, even when the table already existed. onUpgrade therefore also
    	// empties the cliente table.
    	db.execSQL("delete from CLIENTE");
    	// AUTOINCREMENT id as in cxc. Most money and flag columns default to 0 and text columns to
    	// '', so an insert naming only a few columns still gets filled rows. formapago defaults to
    	// 11.
    	db.execSQL("CREATE TABLE IF NOT EXISTS pedido ( id INTEGER PRIMARY KEY AUTOINCREMENT,idcustomer int,idsalesman int,idbodega int,iduser int,idcc int,idzona int,t_ini datetime DEFAULT NULL,t_fin datetime DEFAULT NULL,pvp int default 1,  nota text,estado int(1) default 0,tipo int(1) default 0,descunit double default 0,subtx double default 0,subt0 double default 0,subtotal double default 0,iva double default 0,descuento double default 0,total double default 0,c_lat double default 0,c_lng double default 0,serie varchar (6) default '',efectivo  numeric(12,2) default 0,numdoc varchar (15) default '',idbank int,cuenta varchar(20) default '',numero int(9) default 0,cliente varchar(140) DEFAULT '',comercio varchar(140) DEFAULT '',address varchar(200) DEFAULT '',ruc varchar(20) DEFAULT '',phone varchar(20) DEFAULT '',city varchar(40) DEFAULT '',email varchar(100) DEFAULT '',accion int default 0,idtipoventa int DEFAULT 1,sincronizado int DEFAULT 0,fechasincronizado DATE ,formapago int default 11)");
        // Shared lookup shape, used by this and the following lookup tables: ID, NAME, TABLA,
        // ESTABLA, VALOR, in that order. Seed INSERTs that give values by position rely on that
        // order.
        db.execSQL("CREATE TABLE IF NOT EXISTS ZONAS (ID INTEGER PRIMARY KEY, NAME TEXT,TABLA TEXT, ESTABLA INT,VALOR DOUBLE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS CIUDADES (ID INTEGER PRIMARY KEY, NAME TEXT,TABLA TEXT, ESTABLA INT,VALOR DOUBLE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS codigos_fte (ID INTEGER PRIMARY KEY, NAME TEXT,TABLA TEXT, ESTABLA INT,VALOR DOUBLE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS CODIGOSRI (ID INTEGER PRIMARY KEY, NAME TEXT,TABLA TEXT, ESTABLA INT,VALOR DOUBLE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS BANK (ID INTEGER PRIMARY KEY, NAME TEXT,TABLA TEXT, ESTABLA INT,VALOR DOUBLE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS FORMASPAGO (ID INTEGER PRIMARY KEY, NAME TEXT,TABLA TEXT, ESTABLA INT,VALOR DOUBLE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS GRUPO (ID INTEGER PRIMARY KEY, NAME TEXT,TABLA TEXT, ESTABLA INT,VALOR DOUBLE)");
        
        db.execSQL("CREATE TABLE IF NOT EXISTS TIPOVISITA (ID INTEGER PRIMARY KEY, NAME TEXT,TABLA TEXT, ESTABLA INT,VALOR DOUBLE)");
        // TIPOVISITA is seeded with ids -1 and -2. ID is the primary key; like every seed row here,
        // they are skipped when already there, so the script can run again on onUpgrade.
        db.execSQL("INSERT OR IGNORE INTO TIPOVISITA VALUES(-1, 'PEDIDO','TIPOVISITA', 0,0.0)");
        db.execSQL("INSERT OR IGNORE INTO TIPOVISITA VALUES(-2, 'RECAUDACION','TIPOVISITA', 0,0.0)");
        
        // No key column. Rows for one idpedido are told apart only by their other values.
        db.execSQL("create table if not exists PAGOPEDIDOS(idpedido int,idformapago int,nombreformapago varchar(50),idbank int,numerodocumento varchar(20), numerocuenta varchar(20),fecha date,monto double)");
        db.execSQL("CREATE TABLE IF NOT EXISTS TIPOCLIENTE (ID INTEGER PRIMARY KEY, NAME TEXT,TABLA TEXT, ESTABLA INT,VALOR DOUBLE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS BODEGA (ID INTEGER PRIMARY KEY, NAME TEXT,TABLA TEXT, ESTABLA INT,VALOR DOUBLE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS TARJETAS (ID INTEGER PRIMARY KEY, NAME TEXT,TABLA TEXT, ESTABLA INT,VALOR DOUBLE)");
        // VALUES without column names must give all five columns in table order: ID, NAME, TABLA,
        // ESTABLA, VALOR. Adding a column to TIPOCLIENTE would make these positional inserts fail
        // for having too few values.
        db.execSQL("INSERT OR IGNORE INTO TIPOCLIENTE VALUES(1, 'MAYORISTA','TIPOCLIENTE', 0,0.0)");
        db.execSQL("INSERT OR IGNORE INTO TIPOCLIENTE VALUES(2, 'MINORISTA','TIPOCLIENTE', 0,0.0)");
        db.execSQL("INSERT OR IGNORE INTO TIPOCLIENTE VALUES(3, 'OTRO','TIPOCLIENTE', 0,0.0)");
        // Unlike the shared lookup shape, VISITAs and BRAND put a TIPO column between TABLA and
        // ESTABLA. Positional inserts into them therefore need six values in that order.
        db.execSQL("CREATE TABLE IF NOT EXISTS VISITAs (ID INTEGER PRIMARY KEY, NAME TEXT,TABLA TEXT, TIPO INT,ESTABLA INT,VALOR DOUBLE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS BRAND (ID INTEGER PRIMARY KEY, NAME TEXT,TABLA TEXT, TIPO INT,ESTABLA INT,VALOR DOUBLE)");
        // Lines of a pedido are tied to it only through idpedido, which defaults to 0. There is no
        // foreign key, so deleting a pedido leaves its lines in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS pedidodet (id INTEGER PRIMARY KEY AUTOINCREMENT,idpedido int(11) default 0,linea int(11) default 0,iditem char(12) default '',precio double default 0,preciobase double default 0,iva int(1) default 1,ok int(1) default 0,descunit double default 0,descunitpromocion double default 0,cantidad double default 0,bultos double default 0,unidades double default 0,uc double default 0,pvp int default 1, subtotal double default 0,iditemprom varchar(12) default '',cantprom double default 0,fechaentrega datetime,lprom bool default 0,sincronizado int DEFAULT 0,fechasincronizado DATE ,nota text)");
        // Lets queries for the lines of one pedido filter on idpedido through the index instead of
        // scanning the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS iidpedido ON pedidodet (idpedido)");
        // No key at all, so id may repeat. The stock columns run stk00 through stk58, 59 in total,
        // all defaulting to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS item (id int ,name varchar(100) DEFAULT '',note text,partnumber varchar(20) DEFAULT '',codigo2 varchar(20) DEFAULT '',codigo3 varchar(20) DEFAULT '',codigo4 varchar(20) DEFAULT '',price double DEFAULT 0,priceb double DEFAULT 0,pricec double DEFAULT 0,priced double DEFAULT 0,pricee double DEFAULT 0,stock double DEFAULT 0,BaseCant int DEFAULT 0,PromCant int DEFAULT 0,Base2 int DEFAULT 0,Prom2 int DEFAULT 0,act_prom2 int DEFAULT 0,descEsp double DEFAULT 0,PromDesc double DEFAULT 0,PorcDesc1 double DEFAULT 0,PorcDesc2 double DEFAULT 0,PorcDesc3 double DEFAULT 0,PorcDesc4 double DEFAULT 0,PorcDesc5 double DEFAULT 0,unidadescaja numeric(7,3) DEFAULT 0,idbrand varchar(8) default '',idgrupo varchar(9) default '',idprom varchar(10) default '',idsupplier varchar(12) default '',idItemProm varchar(12) DEFAULT '',idcc varchar(10) default '',idcp varchar(10) default '',iva int DEFAULT 0,isservice int default 0,tipo varchar(2) default '',pedido double default 0, noesventa int default 0, noteunidad varchar(20) default '',stk00 double DEFAULT 0,stk01 double DEFAULT 0,stk02 double DEFAULT 0,stk03 double DEFAULT 0,stk04 double DEFAULT 0,stk05 double DEFAULT 0,stk06 double DEFAULT 0,stk07 double DEFAULT 0,stk08 double DEFAULT 0,stk09 double DEFAULT 0,stk10 double DEFAULT 0,stk11 double DEFAULT 0,stk12 double DEFAULT 0,stk13 double DEFAULT 0,stk14 double DEFAULT 0,stk15 double DEFAULT 0,stk16 double DEFAULT 0,stk17 double DEFAULT 0,stk18 double DEFAULT 0,stk19 double DEFAULT 0,stk20 double DEFAULT 0,stk21 double DEFAULT 0,stk22 double DEFAULT 0,stk23 double DEFAULT 0,stk24 double DEFAULT 0,stk25 double DEFAULT 0,stk26 double DEFAULT 0,stk27 double DEFAULT 0,stk28 double DEFAULT 0,stk29 double DEFAULT 0,stk30 double DEFAULT 0,stk31 double DEFAULT 0,stk32 double DEFAULT 0,stk33 double DEFAULT 0,stk34 double DEFAULT 0,stk35 double DEFAULT 0,stk36 double DEFAULT 0,stk37 double DEFAULT 0,stk38 double DEFAULT 0,stk39 double DEFAULT 0,stk40 double DEFAULT 0,stk41 double DEFAULT 0,stk42 double DEFAULT 0,stk43 double DEFAULT 0,stk44 double DEFAULT 0,stk45 double DEFAULT 0,stk46 double DEFAULT 0,stk47 double DEFAULT 0,stk48 double DEFAULT 0,stk49 double DEFAULT 0,stk50 double DEFAULT 0,stk51 double DEFAULT 0,stk52 double DEFAULT 0,stk53 double DEFAULT 0,stk54 double DEFAULT 0,stk55 double DEFAULT 0,stk56 double DEFAULT 0,stk57 double DEFAULT 0,stk58 double DEFAULT 0)");
        // Column defaults apply only when an insert leaves a column out. Columns with no default,
        // such as IDSALESMAN or IVA, become NULL in that case.
        db.execSQL("CREATE TABLE IF NOT EXISTS USUARIO (ID INT, NAME VARCHAR(50),LOGIN VARCHAR(20), CLAVE VARCHAR (20),NOMBRE_EMPRESA VARCHAR(100),TELF_EMPRESA VARCHAR (20),WEB_EMPRESA VARCHAR (100),DIRECC_EMPRESA VARCHAR(100),URL_LOGO VARCHAR(100), NRO_LIN_PED INT DEFAULT 10,STOCK_LINEA INT DEFAULT 0, CONTROL_CUPOS INT DEFAULT 0,CAMBIA_PVP INT DEFAULT 0,CREA_CLIENTE INT DEFAULT 0,VENTA_EN_LINEA INT DEFAULT 0,SINCRONIZA_LINEA INT DEFAULT 0, TIEMPO_SINCRONIZACION INT DEFAULT 15,NOTA1 VARCHAR(50),USAR_BODEGA INT, MODIFICA_PRECIO INT, PORCENTAJE_PRECIO DOUBLE,NOTIFICA_GESTION INT,MAIL_SUPERVISOR VARCHAR(100) DEFAULT 'supervisor@mail.example',CELULAR_SUPERVISOR VARCHAR(35) DEFAULT '0990000000',NOTA2 VARCHAR(50), NOTA3 VARCHAR(50),IDSALESMAN INT ,IDCC INT,IDCP INT,IDBODEGA INT,LCONTROL_STOCK INT,ESTADO INT,DESC_MAX DOUBLE,BODEGAS VARCHAR(20),IVA DOUBLE,LPRINT INT,IDCLASEREPORTE INT default 1,PARAMETROS varchar(2000) )");
        db.execSQL("CREATE TABLE IF NOT EXISTS HORARIOS(idusuario int, dia int, horainicio varchar(8),horafin varchar(8))");
        db.execSQL("CREATE TABLE IF NOT EXISTS NOTAVISITA(ID INTEGER PRIMARY KEY  ,c_lng NUMERIC, c_lat NUMERIC,NOMBREFOTO TEXT,IDTIPOVISITA INT,IDSALESMAN INT, IDCUSTOMER INT,NOTA TEXT,FECHA DATETIME,SINCRONIZADO INT DEFAULT 0, FECHASINCRONIZADO DATE)");
        // The \t in "ya\tint" is a tab character. SQLite reads it as whitespace, so the column is
        // named ya with type int, just as in the other Ghost tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS Ghost_08 (id int ,name varchar(80) ,nota text, fini datetime, ffin datetime,agotarstock int, tipo_cliente int,void int default 0, estado int default 0, ya\tint default 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Ghost_08item (id int,id_ghost_08 int, iditem int, ya\tint default 0)");
        // Rows link to Ghost_08 only through id_ghost_08. Nothing enforces that the parent row
        // exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS Ghost_08accion (id int,id_ghost_08 int, cantbase int,cantprom int,descuento double,precio double,iditemprom int, tipo int,ya\tint default 0,name varchar(80))");
        // Indexes Ghost_08.id, which is not declared as a key and may repeat.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_ghost_08 ON Ghost_08 (id)");
        // The newline and tab characters are only whitespace to SQLite. PRIMARY KEY (ID) matches
        // the lowercase id column because names ignore case. The key is varchar, so ids are
        // compared as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS Ghost_09 (\n" +
                "    id varchar(10) default '',\n" +
                "    name varchar(80) default '',\n" +
                "    year INT(4) default 2015,\n" +
                "    estado int default 0,\n" +
                "    ya\tint default 0,\n" +
                "    PRIMARY KEY (ID));");
        // A single-column table-level PRIMARY KEY on a column declared exactly INTEGER makes ID
        // the rowid, the same as writing INTEGER PRIMARY KEY inline.
        db.execSQL("CREATE TABLE IF NOT EXISTS Ghost_09sales (\n" +
                "    ID INTEGER  NOT NULL ,\n" +
                "    id_ghost_09 varchar(10),\n" +
                "    idsalesman varchar(12),\n" +
                "    ya\tint default 0,\n" +
                "    PRIMARY KEY (ID));");
        // Holds 24 numeric columns: mes01 to mes12 and mes01p to mes12p, each defaulting to 0.
        // Rows are keyed by the text id.
        db.execSQL("CREATE TABLE IF NOT EXISTS Ghost_09accion (\n" +
                "    id varchar(10) default '',\n" +
                "    name varchar(10),\n" +
                "    id_ghost_09 varchar(10),\n" +
                "    source int,\n" +
                "    idsource varchar(12),\n" +
                "    mes01 double default 0,\n" +
                "    mes02 double default 0,\n" +
                "    mes03 double default 0,\n" +
                "    mes04 double default 0,\n" +
                "    mes05 double default 0,\n" +
                "    mes06 double default 0,\n" +
                "    mes07 double default 0,\n" +
                "    mes08 double default 0,\n" +
                "    mes09 double default 0,\n" +
                "    mes10 double default 0,\n" +
                "    mes11 double default 0,\n" +
                "    mes12 double default 0,\n" +
                "    mes01p double default 0,\n" +
                "    mes02p double default 0,\n" +
                "    mes03p double default 0,\n" +
                "    mes04p double default 0,\n" +
                "    mes05p double default 0,\n" +
                "    mes06p double default 0,\n" +
                "    mes07p double default 0,\n" +
                "    mes08p double default 0,\n" +
                "    mes09p double default 0,\n" +
                "    mes10p double default 0,\n" +
                "    mes11p double default 0,\n" +
                "    mes12p double default 0,\n" +
                "    ya\tint default 0,\n" +
                "    PRIMARY KEY (ID))");

        // Uses the shared lookup shape, but NAME is declared VARCHAR(80) instead of TEXT.
        db.execSQL("create table if not exists supplier(ID INTEGER PRIMARY KEY, NAME VARCHAR(80),TABLA TEXT, ESTABLA INT,VALOR DOUBLE)");
        // AUTOINCREMENT gives every row a fresh increasing ID. The latest row is the one with the
        // highest ID.
        db.execSQL("create table if not exists sincronizacion(ID INTEGER PRIMARY KEY   AUTOINCREMENT , FECHA DATE, TIPO INT )");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_supplier ON supplier (id)");
        // City seeds fill only id and name and leave TABLA, ESTABLA and VALOR NULL. The ids run
        // from 1 to 232 without gaps. With OR IGNORE, a row whose id is already present keeps its
        // stored name, so changing a name here does not update devices that already have the row.
        db.execSQL("insert or ignore into ciudades(id,name) values(1,'CAMILO PONCE ENRIQUEZ')");
        db.execSQL("insert or ignore into ciudades(id,name) values(2,'CHORDELEG')");
        db.execSQL("insert or ignore into ciudades(id,name) values(3,'CUENCA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(4,'EL PAN')");
        db.execSQL("insert or ignore into ciudades(id,name) values(5,'GIRON')");
        db.execSQL("insert or ignore into ciudades(id,name) values(6,'GUACHAPALA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(7,'GUALACEO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(8,'NABON')");
        db.execSQL("insert or ignore into ciudades(id,name) values(9,'ONA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(10,'PAUTE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(11,'PUCARA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(12,'SAN FERNANDO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(13,'SANTA ISABEL')");
        db.execSQL("insert or ignore into ciudades(id,name) values(14,'SEVILLA DE ORO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(15,'SIGSIG')");
        db.execSQL("insert or ignore into ciudades(id,name) values(16,'CALUMA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(17,'CHILLANES')");
        db.execSQL("insert or ignore into ciudades(id,name) values(18,'CHIMBO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(19,'ECHEANDIA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(20,'GUARANDA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(21,'LAS NAVES')");
        db.execSQL("insert or ignore into ciudades(id,name) values(22,'SAN MIGUEL')");
        db.execSQL("insert or ignore into ciudades(id,name) values(23,'AZOGUES')");
        db.execSQL("insert or ignore into ciudades(id,name) values(24,'BIBLIAN')");
        db.execSQL("insert or ignore into ciudades(id,name) values(25,'CANAR')");
        db.execSQL("insert or ignore into ciudades(id,name) values(26,'DELEG')");
        db.execSQL("insert or ignore into ciudades(id,name) values(27,'EL TAMBO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(28,'LA TRONCAL')");
        db.execSQL("insert or ignore into ciudades(id,name) values(29,'SUSCAL')");
        db.execSQL("insert or ignore into ciudades(id,name) values(30,'BOLIVAR')");
        db.execSQL("insert or ignore into ciudades(id,name) values(31,'ESPEJO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(32,'MIRA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(33,'MONTUFAR (SAN GABRIEL)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(34,'SAN PEDRO DE HUACA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(35,'TULCAN')");
        db.execSQL("insert or ignore into ciudades(id,name) values(36,'ALAUSI')");
        db.execSQL("insert or ignore into ciudades(id,name) values(37,'CHAMBO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(38,'CHUNCHI')");
        db.execSQL("insert or ignore into ciudades(id,name) values(39,'COLTA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(40,'CUMANDA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(41,'GUAMOTE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(42,'GUANO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(43,'PALLATANGA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(44,'PENIPE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(45,'RIOBAMBA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(46,'LA MANA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(47,'LASSO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(48,'LATACUNGA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(49,'PANGUA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(50,'PUJILI')");
        db.execSQL("insert or ignore into ciudades(id,name) values(51,'SALCEDO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(52,'SAQUISILI')");
        db.execSQL("insert or ignore into ciudades(id,name) values(53,'SIGCHOS')");
        db.execSQL("insert or ignore into ciudades(id,name) values(54,'ARENILLAS')");
        db.execSQL("insert or ignore into ciudades(id,name) values(55,'ATAHUALPA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(56,'BALSAS')");
        db.execSQL("insert or ignore into ciudades(id,name) values(57,'CHILLA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(58,'EL GUABO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(59,'HUAQUILLAS')");
        db.execSQL("insert or ignore into ciudades(id,name) values(60,'LAS LAJAS')");
        db.execSQL("insert or ignore into ciudades(id,name) values(61,'MACHALA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(62,'MARCABELI')");
        db.execSQL("insert or ignore into ciudades(id,name) values(63,'PASAJE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(64,'PINAS')");
        db.execSQL("insert or ignore into ciudades(id,name) values(65,'PORTOVELO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(66,'SANTA ROSA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(67,'ZARUMA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(68,'ATACAMES')");
        db.execSQL("insert or ignore into ciudades(id,name) values(69,'ELOY ALFARO (LIMONES)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(70,'ESMERALDAS')");
        db.execSQL("insert or ignore into ciudades(id,name) values(71,'MUISNE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(72,'QUININDE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(73,'RIOVERDE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(74,'SAN LORENZO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(75,'ISABELA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(76,'SAN CRISTOBAL')");
        db.execSQL("insert or ignore into ciudades(id,name) values(77,'SANTA CRUZ')");
        db.execSQL("insert or ignore into ciudades(id,name) values(78,'ALFREDO BAQUERIZO MORENO (JUJAN)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(79,'BALAO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(80,'BALZAR')");
        db.execSQL("insert or ignore into ciudades(id,name) values(81,'COLIMES')");
        db.execSQL("insert or ignore into ciudades(id,name) values(82,'DAULE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(83,'DURAN')");
        db.execSQL("insert or ignore into ciudades(id,name) values(84,'EL EMPALME')");
        db.execSQL("insert or ignore into ciudades(id,name) values(85,'ELOY ALFARO (DURAN)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(86,'EL TRIUNFO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(87,'GENERAL ANTONIO ELIZALDE (BUCAY)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(88,'GUAYAQUIL')");
        db.execSQL("insert or ignore into ciudades(id,name) values(89,'ISIDRO AYORA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(90,'LOMAS DE SARGENTILLO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(91,'CRNEL MARCELINO MARIDUENA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(92,'MILAGRO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(93,'NARANJAL')");
        db.execSQL("insert or ignore into ciudades(id,name) values(94,'NARANJITO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(95,'NARCISA DE JESUS (NOBOL)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(96,'PALESTINA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(97,'PEDRO CARBO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(98,'PLAYAS (GENERAL VILLAMIL)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(99,'SALITRE (URBINA JADO)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(100,'SAMBORONDON')");
        db.execSQL("insert or ignore into ciudades(id,name) values(101,'SANTA LUCIA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(102,'SIMON BOLIVAR')");
        db.execSQL("insert or ignore into ciudades(id,name) values(103,'SAN JACINTO DE YAGUACHI')");
        db.execSQL("insert or ignore into ciudades(id,name) values(104,'URBINA JADO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(105,'ANTONIO ANTE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(106,'ATUNTAQUI')");
        db.execSQL("insert or ignore into ciudades(id,name) values(107,'COTACACHI')");
        db.execSQL("insert or ignore into ciudades(id,name) values(108,'IBARRA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(109,'OTAVALO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(110,'PIMAMPIRO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(111,'SAN MIGUEL DE URCUQUI')");
        db.execSQL("insert or ignore into ciudades(id,name) values(112,'CALVAS (CARIAMANGA)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(113,'CATAMAYO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(114,'CELICA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(115,'CHAGUARPAMBA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(116,'ESPINDOLA (AMALUZA)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(117,'GONZANAMA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(118,'LOJA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(119,'MACARA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(120,'OLMEDO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(121,'PALTAS')");
        db.execSQL("insert or ignore into ciudades(id,name) values(122,'PINDAL')");
        db.execSQL("insert or ignore into ciudades(id,name) values(123,'PUYANGO (ALAMOR)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(124,'QUILANGA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(125,'SARAGURO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(126,'SOZORANGA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(127,'ZAPOTILLO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(128,'BABA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(129,'BABAHOYO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(130,'BUENA FE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(131,'MOCACHE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(132,'MONTALVO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(133,'PALENQUE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(134,'PUEBLOVIEJO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(135,'QUEVEDO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(136,'QUINSALOMA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(137,'URDANETA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(138,'VALENCIA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(139,'VENTANAS')");
        db.execSQL("insert or ignore into ciudades(id,name) values(140,'VINCES')");
        db.execSQL("insert or ignore into ciudades(id,name) values(141,'24 DE MAYO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(142,'BAHIA DE CARAQUEZ')");
        db.execSQL("insert or ignore into ciudades(id,name) values(143,'BOLIVAR (CALCETA)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(144,'CHONE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(145,'EL CARMEN')");
        db.execSQL("insert or ignore into ciudades(id,name) values(146,'FLAVIO ALFARO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(147,'JAMA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(148,'JARAMIJO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(149,'JIPIJAPA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(150,'JUNIN')");
        db.execSQL("insert or ignore into ciudades(id,name) values(151,'MANTA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(152,'MONTECRISTI')");
        // Names are not unique in CIUDADES. OLMEDO is stored under both 120 and 153, so a lookup
        // by name can return two rows.
        db.execSQL("insert or ignore into ciudades(id,name) values(153,'OLMEDO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(154,'PAJAN')");
        db.execSQL("insert or ignore into ciudades(id,name) values(155,'PEDERNALES')");
        db.execSQL("insert or ignore into ciudades(id,name) values(156,'PICHINCHA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(157,'PORTOVIEJO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(158,'PUERTO LOPEZ')");
        db.execSQL("insert or ignore into ciudades(id,name) values(159,'ROCAFUERTE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(160,'SAN VICENTE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(161,'SANTA ANA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(162,'SUCRE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(163,'TOSAGUA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(164,'GUALAQUIZA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(165,'HUAMBOYA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(166,'LIMON INDANZA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(167,'LOGRONO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(168,'MORONA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(169,'PABLO SEXTO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(170,'PALORA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(171,'SAN JUAN BOSCO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(172,'SANTIAGO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(173,'SUCUA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(174,'TAISHA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(175,'TIWINTZA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(176,'ARCHIDONA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(177,'CARLOS JULIO AROSEMENA TOLA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(178,'EL CHACO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(179,'QUIJOS (BAEZA)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(180,'TENA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(181,'AGUARICO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(182,'EL COCA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(183,'FRANCISCO DE ORELLANA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(184,'LA JOYA DE LOS SACHAS')");
        db.execSQL("insert or ignore into ciudades(id,name) values(185,'LORETO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(186,'ORELLANA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(187,'ARAJUNO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(188,'MERA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(189,'PUYO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(190,'SANTA CLARA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(191,'CAYAMBE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(192,'MEJIA (MACHACHI)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(193,'PEDRO MONCAYO (TABACUNDO)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(194,'PEDRO VICENTE MALDONADO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(195,'PUERTO QUITO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(196,'QUITO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(197,'RUMINAHUI')");
        db.execSQL("insert or ignore into ciudades(id,name) values(198,'SAN MIGUEL DE LOS BANCOS')");
        db.execSQL("insert or ignore into ciudades(id,name) values(199,'LA LIBERTAD')");
        db.execSQL("insert or ignore into ciudades(id,name) values(200,'SALINAS')");
        db.execSQL("insert or ignore into ciudades(id,name) values(201,'SANTA ELENA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(202,'SANTO DOMINGO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(203,'LA CONCORDIA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(204,'CASCALES')");
        db.execSQL("insert or ignore into ciudades(id,name) values(205,'CUYABENO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(206,'GONZALO PIZARRO (LUMBAQUI)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(207,'LA BONITA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(208,'LAGO AGRIO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(209,'NUEVA LOJA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(210,'PUTUMAYO PUERTO EL CARMEN DEL PUTUMAYO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(211,'SHUSHUFINDI')");
        // The name holds two spaces before the parenthesis. A lookup that compares names exactly
        // must use the same two spaces.
        db.execSQL("insert or ignore into ciudades(id,name) values(212,'SUCUMBIOS  (LA BONITA)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(213,'TARAPOA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(214,'AMBATO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(215,'BANOS')");
        db.execSQL("insert or ignore into ciudades(id,name) values(216,'BANOS DE AGUA SANTA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(217,'CEVALLOS')");
        db.execSQL("insert or ignore into ciudades(id,name) values(218,'MOCHA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(219,'PATATE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(220,'QUERO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(221,'SAN PEDRO DE PELILEO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(222,'SANTIAGO DE PILLARO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(223,'TISALEO')");
        db.execSQL("insert or ignore into ciudades(id,name) values(224,'CENTINELA DEL CONDOR (ZUMBI)')");
        db.execSQL("insert or ignore into ciudades(id,name) values(225,'CHINCHIPE')");
        db.execSQL("insert or ignore into ciudades(id,name) values(226,'EL PANGUI')");
        db.execSQL("insert or ignore into ciudades(id,name) values(227,'NANGARITZA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(228,'PALANDA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(229,'PAQUISHA')");
        db.execSQL("insert or ignore into ciudades(id,name) values(230,'YACUAMBI')");
        db.execSQL("insert or ignore into ciudades(id,name) values(231,'YANZATZA')");
        // Last seed row. Every statement runs through execSQL on the db passed in, one by one, so
        // a failing statement throws and stops the rest of the script.
        db.execSQL("insert or ignore into ciudades(id,name) values(232,'ZAMORA')");
    }
    /**
     * Verifica si la base de datos ya existe para no volverla a copiar.
     * Esto lo hace abriendo una conexión a la base de datos y si no lo esta es que no existe.
     * 
     * @return true si existe, false si no existe
     */
    private boolean checkDataBase(){
    	// Stays null unless the open below succeeds. That null check is the only signal this
    	// method uses.
    	SQLiteDatabase checkDB = null;
    	boolean exists = true;
    	try{
    		// Every exception from the open is swallowed, whether the file is missing, unreadable
    		// or not a database. Any of them just leaves checkDB null.
    		checkDB =  SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);} catch(Exception e) {};
    	// The handle is only a probe, so it is closed at once and the file is not held open while
    	// createDataBase works on it.
    	if(checkDB != null)
    		{
    			checkDB.close();
    		}
 
    	// For example, with no file at DB_PATH + DB_NAME the open throws, checkDB stays null, and
    	// the method returns false.
    	if (checkDB == null)
    	{
    		exists = false;
    	}
    	
    	return exists;
    }
 
    /**
     * Copia tu base de datos desde la carpeta assets
     * a través del InputStream y lo guarda en la base de datos vacia.
     * */
    private void copyDataBase() throws IOException{
 
    	// FileOutputStream truncates an existing file to zero length before writing. Whatever the
    	// helper created at this path is replaced by the asset bytes.
    	OutputStream myOutput = new FileOutputStream(DB_PATH + DB_NAME);
    	
    	// Copies in 1024-byte chunks.
    	byte[] buffer = new byte[1024];
    	int length;
    	// The asset is named "zenromex.db" but is stored on the device as "zenromex", without an
    	// extension. Both names must stay in step with DB_NAME and the asset folder.
    	InputStream myInput = myContext.getAssets().open("zenromex.db");
    	
 
    	// read returns -1 at the end of the asset, which ends the loop. For a 2500-byte asset the
    	// writes are 1024, 1024 and 452 bytes, then read returns -1.
    	while ((length = myInput.read(buffer))>0){
    		// Only the first length bytes of the buffer are written. The last chunk is usually
    		// shorter than 1024, and bytes beyond it are left over from the previous read.
    		myOutput.write(buffer, 0, length);
    	}
    	myInput.close();
    	// Flushes the buffered bytes to the file before the stream is closed.
    	myOutput.flush();
    	myOutput.close();
    }
 
    /**
     * Must be called before myDataBase is used, because it makes sure the file exists and then
     * opens it. The declared SQLException can come from openDatabase; a failed copy shows up as an
     * Error instead.
     */
    public void open() throws SQLException{
    	try {
    		// On a first run this makes the file and copies the asset into it. On later runs it
    		// only checks that the file opens.
    		createDataBase();
    		} catch (IOException e) {
    			// Any IOException becomes an Error with this message. createDataBase already turns
    			// copy failures into Error, so this branch only sees IOExceptions it throws by
    			// other routes.
    			throw new Error("Ha sido imposible crear la Base de Datos");
    		}
    	// Opened OPEN_READONLY, so any write through myDataBase is rejected by SQLite. Writes go
    	// through the helper's own handle from getWritableDatabase, which is a separate
    	// connection.
    	myDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
 	        
    }
 
    /**
     * Overrides the helper's close, so the call inside createDataBase also closes myDataBase.
     * Because the method is synchronized, two threads cannot close the handles at the same time.
     */
    @Override
	public synchronized void close() {
    	// myDataBase is null until open() has run, so close() is safe to call before open(). The
    	// field is not cleared afterwards.
    	if(myDataBase != null)
    	    myDataBase.close();
    	// Closes the connection the helper opened through getReadableDatabase or
    	// getWritableDatabase, if there is one.
    	super.close();
	}	
 
	/**
	 * Called by the helper only when it creates a new database file. In createDataBase that file
	 * is then overwritten by the asset copy.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
        CrearBase(db);
		
	}
 
	/**
	 * Called when the stored version is lower than DB_VERSION, and it reruns the same script.
	 * Existing tables are kept as they are, because CREATE TABLE IF NOT EXISTS never changes them.
	 * Columns added to a CREATE statement therefore do not reach devices that already have the
	 * table. PARAMETROS is recreated empty and cliente is emptied on every upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        CrearBase(db);
	}
	
}
