// Stand-in for the servers the app talks to, which can't be had here: the company's server (the URL
// in the app's settings; everything under /json/: json_init.php, run.php, down_ruc.php,
// down_ruc_local.php), the vendor's service (/apiv2/api.php: device and position registration,
// transaction log, mail, licence check) and the crash-report store ACRA sends to
// (/acra-ghost/_design/acra-storage/_update/report). One JDK HTTP server serves all three from the
// text files in stubs/server/data/ and keeps what it receives, for tests to read.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CompanyServer {

    /** One upload record as the app laid it out: header fields by column, and its detail rows. */
    public static final class Received {
        public final String idc;
        public final String iduser;
        public final Map<String, String> head;
        public final List<Map<String, String>> lines;

        Received(String idc, String iduser, Map<String, String> head, List<Map<String, String>> lines) {
            this.idc = idc;
            this.iduser = iduser;
            this.head = head;
            this.lines = lines;
        }
    }

    /** A data file: a header line of column names, then rows; "#" lines are comments. */
    private static final class Table {
        final List<String> cols = new ArrayList<>();
        final List<Map<String, String>> rows = new ArrayList<>();
    }

    // Upload layouts (JsonZenromex.toJsonPedido, toJsonRecuadacion, toJsonVisita).
    private static final String ORDER_HEAD = "ID|IDCUSTOMER|DATE|HORA|IDSALESMAN|IDBODEGA|PVP|SUBTOTAL|SUBT0|SUBTX|TAX|TOTAL|IDUSER|TAXPERCENT|FORMAPAGO|C_LNG|C_LAT|NOTA|T_INI|T_FIN|RUC|NAME|COMERCIO|ADDRESS|PHONE|EMAIL|CITY|IDZONA|LLAVE";
    private static final String ORDER_LINE = "ID|IDCAB|IDITEM|LINE|PRICE|IVA|PVP|LIVA|QUANTITY|BULTOS|UC|UNIDADES|DESCUNIT|PRECIOBASE";
    private static final String COLLECTION_HEAD = "ID|IDTIPOPAGO|MONTO|IDBANCO|REFERENCIA|NOTA|FECHA|HORA|IDCUSTOMER|VOID|IDSALESMAN|FECHADOC|CODERETFTE|IDRUTA|NUMERORECIBO|NUMEROCUENTA|IDUSER|C_LNG|C_LAT|LLAVE";
    private static final String COLLECTION_LINE = "ID|IDINVOICE|IDREC|MONTO|TIPO|IDCUOTA|CUOTA";
    private static final String VISIT = "ID|NOTA|DATE|C_LNG|C_LAT|IDSALESMAN|IDCUSTOMER|IDTIPOVISITA|FOTO|HORA|LLAVE";

    // Keys of each vendor's-service request, in the order the app writes them (ConsumeJson,
    // SendMessages); keepCall keeps a request only when all of them are there.
    private static final String[] DEVICE = {"identificador", "tokengmc", "ruc", "idusuario", "login", "clave", "nombre", "telefono", "codigoprj"};
    private static final String[] POSITION = {"latitude", "longitude", "phoneNumber", "login", "speed", "direction", "distance", "gpsTime", "locationMethod", "accuracy", "extraInfo1", "extraInfo2", "extraInfo3", "extraInfo4", "eventType", "ruc", "fechaInicio", "fechaFin", "codigoprj"};
    private static final String[] FRAME = {"ruc", "trama", "tipotransaccion", "login", "idusuario", "codigoprj"};
    private static final String[] MAIL = {"para", "de", "asunto", "titulo", "contenido", "login", "ruc", "codigoprj"};

    /** Ends each extra table of the pda_catalogo reply; JsonZenromex splits on it as a regex. */
    private static final String END_MARK = "#FIN#";
    private static final Pattern RELATIVE_DATE = Pattern.compile("today([+-]\\d+)?");

    private final HttpServer http;
    private final ExecutorService pool;
    private boolean verbose;

    private final Table companies, users, schedules, items, customers, routes, receivables, catalogues,
            promotions, promotionItems, promotionActions;
    /** Stock by "idc|item|warehouse"; received orders take from it. */
    private final Map<String, Double> stock = new HashMap<>();
    /** Taxpayers by RUC for down_ruc: "ruc|name|address|phone|email". */
    private final Map<String, String> taxpayers = new HashMap<>();
    private final Set<String> keptKeys = new HashSet<>();

    private final List<Received> orders = new ArrayList<>();
    private final List<Received> collections = new ArrayList<>();
    private final List<Received> visits = new ArrayList<>();
    private final List<Map<String, String>> devices = new ArrayList<>();
    private final List<Map<String, String>> positions = new ArrayList<>();
    private final List<Map<String, String>> frames = new ArrayList<>();
    private final List<Map<String, String>> mails = new ArrayList<>();
    private final List<String> crashReports = new ArrayList<>();

    private CompanyServer(int port) throws IOException {
        Path dir = dataDir();
        companies = load(dir, "companies.txt");
        users = load(dir, "users.txt");
        schedules = load(dir, "schedules.txt");
        items = load(dir, "items.txt");
        customers = load(dir, "customers.txt");
        routes = load(dir, "routes.txt");
        receivables = load(dir, "receivables.txt");
        catalogues = load(dir, "catalogues.txt");
        promotions = load(dir, "promotions.txt");
        promotionItems = load(dir, "promotion_items.txt");
        promotionActions = load(dir, "promotion_actions.txt");
        for (Map<String, String> row : load(dir, "stock.txt").rows) {
            stock.merge(row.get("IDC") + "|" + row.get("IDITEM") + "|" + row.get("IDBODEGA"), number(row.get("STOCK")), Double::sum);
        }
        for (Map<String, String> c : customers.rows) {
            taxpayers.put(c.get("RUC"), c.get("RUC") + "|" + c.get("NAME") + "|" + c.get("ADDRESS") + "|" + c.get("PHONE") + "|" + c.get("EMAIL"));
        }

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/json/", this::company);
        http.createContext("/apiv2/api.php", this::vendor);
        http.createContext("/acra-ghost/_design/acra-storage/_update/report", this::crash);
    }

    public static CompanyServer start(int port) {
        try {
            CompanyServer s = new CompanyServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        CompanyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        s.verbose = true;
        String base = "http://127.0.0.1:" + s.port();
        System.out.println("Stand-in server on " + base);
        System.out.println("  company server (the app's URL setting): " + base + "  ->  " + base + "/json/");
        System.out.println("  vendor's service: " + base + "/apiv2/api.php");
        System.out.println("  crash reports:    " + base + "/acra-ghost/_design/acra-storage/_update/report");
    }

    // ---- what it kept ----

    public synchronized List<Received> orders() {
        return new ArrayList<>(orders);
    }

    public synchronized List<Received> collections() {
        return new ArrayList<>(collections);
    }

    public synchronized List<Received> visits() {
        return new ArrayList<>(visits);
    }

    public synchronized List<Map<String, String>> devices() {
        return new ArrayList<>(devices);
    }

    public synchronized List<Map<String, String>> positions() {
        return new ArrayList<>(positions);
    }

    public synchronized List<Map<String, String>> frames() {
        return new ArrayList<>(frames);
    }

    public synchronized List<Map<String, String>> mails() {
        return new ArrayList<>(mails);
    }

    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    // ---- company server: /json/ ----

    private void company(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String page = ex.getRequestURI().getPath().substring("/json/".length());
        String reply;
        synchronized (this) {
            switch (page) {
                case "json_init.php":
                    Map<String, String> c = first(companies.rows, "RUC", p.get("ruc"));
                    reply = c == null ? "0" : c.get("IDC");
                    break;
                case "run.php":
                    reply = run(p);
                    break;
                case "down_ruc.php":
                case "down_ruc_local.php":
                    reply = taxpayers.getOrDefault(p.getOrDefault("ruc", ""), "__0__");
                    break;
                default:
                    reply = null;
            }
        }
        log(ex, p, reply);
        send(ex, reply == null ? 404 : 200, reply == null ? "" : reply);
    }

    private String run(Map<String, String> p) {
        String idc = p.getOrDefault("idc", "");
        String iduser = p.getOrDefault("iduser", "");
        String param = p.getOrDefault("param", "");
        Map<String, String> user = null;
        for (Map<String, String> u : users.rows) {
            if (u.get("IDC").equals(idc) && u.get("ID").equals(iduser)) {
                user = u;
            }
        }
        if (first(companies.rows, "IDC", idc) == null || user == null) {
            return "@@";
        }
        String cmd = p.getOrDefault("cmd", "");
        switch (cmd) {
            case "pda_item":
                return items(idc);
            case "pda_cliente":
                return isInteger(param) ? customers(idc, param) : "@@";
            case "pda_cxc":
                return isInteger(param) ? receivables(idc, param) : "@@";
            case "pda_catalogo":
                return catalogue(idc, user);
            case "pda_stock":
                return stock(idc, param);
            case "pda_pedido":
            case "pda_cobro":
            case "pda_visita":
                return "1".equals(p.get("grabar")) ? keep(cmd, idc, iduser, param) : "@@";
            default:
                return "@@";
        }
    }

    /** Items with their total stock (STOCK) and stock per warehouse (STKnn, nn = BODEGA id). */
    private String items(String idc) {
        List<String> warehouses = warehouses(idc);
        List<String> cols = without(items.cols, "IDC");
        StringBuilder out = new StringBuilder(String.join("|", cols)).append("|STOCK");
        for (String w : warehouses) {
            out.append(String.format("|STK%02d", Integer.parseInt(w)));
        }
        for (Map<String, String> item : of(items, idc)) {
            out.append('~').append(values(item, cols)).append('|').append(plain(totalStock(idc, item.get("ID"))));
            for (String w : warehouses) {
                out.append('|').append(plain(stock.getOrDefault(idc + "|" + item.get("ID") + "|" + w, 0.0)));
            }
        }
        return out.toString();
    }

    /** The salesman's customers, one row per route day (IDVISITA) the customer is on. */
    private String customers(String idc, String salesman) {
        List<String> cols = without(customers.cols, "IDC");
        StringBuilder out = new StringBuilder(String.join("|", cols)).append("|IDVISITA");
        for (Map<String, String> route : of(routes, idc)) {
            for (Map<String, String> c : of(customers, idc)) {
                if (c.get("ID").equals(route.get("IDCLIENTE")) && c.get("IDSALESMAN").equals(salesman)) {
                    out.append('~').append(values(c, cols)).append('|').append(route.get("IDVISITA"));
                }
            }
        }
        return out.toString();
    }

    /** The salesman's open receivables: those whose balance, less what was collected, is above 0. */
    private String receivables(String idc, String salesman) {
        List<String> cols = without(receivables.cols, "IDC");
        StringBuilder out = new StringBuilder(String.join("|", cols));
        for (Map<String, String> r : of(receivables, idc)) {
            if (r.get("IDSALESMAN").equals(salesman) && number(r.get("SALDO")) > 0.005) {
                out.append('~').append(values(r, cols));
            }
        }
        return out.toString();
    }

    /**
     * The catalogue rows (each names its table in TABLA), then after "~[" one extra table each:
     * its header and rows, then "|TABLE|#FIN#|rows|columns" (JsonZenromex.toParseDatabaseTablas
     * reads the name 4th and the end mark 3rd from the end).
     */
    private String catalogue(String idc, Map<String, String> user) {
        List<String> cols = without(catalogues.cols, "IDC");
        StringBuilder out = new StringBuilder(String.join("|", cols));
        for (Map<String, String> row : of(catalogues, idc)) {
            out.append('~').append(values(row, cols));
        }
        // USUARIO: the user's own row, with the company's columns after it.
        Map<String, String> company = first(companies.rows, "IDC", idc);
        List<String> userCols = without(users.cols, "IDC");
        List<String> companyCols = without(companies.cols, "IDC", "RUC");
        List<String> usuario = new ArrayList<>(userCols);
        usuario.addAll(companyCols);
        extra(out, "USUARIO", usuario, List.of(values(user, userCols) + "|" + values(company, companyCols)));

        List<String> horarioCols = without(schedules.cols, "IDC");
        List<String> horarios = new ArrayList<>();
        for (Map<String, String> h : of(schedules, idc)) {
            if (h.get("IDUSUARIO").equals(user.get("ID"))) {
                horarios.add(values(h, horarioCols));
            }
        }
        extra(out, "HORARIOS", horarioCols, horarios);

        // Promotions in force today and not void, with their items and actions.
        String today = LocalDate.now().toString();
        Set<String> active = new TreeSet<>();
        List<String> promoCols = without(promotions.cols, "IDC");
        List<String> promos = new ArrayList<>();
        for (Map<String, String> g : of(promotions, idc)) {
            if (!"1".equals(g.get("VOID")) && g.get("FINI").compareTo(today) <= 0 && g.get("FFIN").compareTo(today) >= 0) {
                active.add(g.get("ID"));
                promos.add(values(g, promoCols));
            }
        }
        extra(out, "Ghost_08", promoCols, promos);
        for (Table t : Arrays.asList(promotionItems, promotionActions)) {
            List<String> tc = without(t.cols, "IDC");
            List<String> rows = new ArrayList<>();
            for (Map<String, String> r : of(t, idc)) {
                if (active.contains(r.get("ID_GHOST_08"))) {
                    rows.add(values(r, tc));
                }
            }
            extra(out, t == promotionItems ? "Ghost_08item" : "Ghost_08accion", tc, rows);
        }
        return out.toString();
    }

    private static void extra(StringBuilder out, String table, List<String> cols, List<String> rows) {
        out.append("~[").append(String.join("|", cols));
        for (String row : rows) {
            out.append('~').append(row);
        }
        out.append('|').append(table).append('|').append(END_MARK).append('|').append(rows.size()).append('|').append(cols.size());
    }

    /** param "item|warehouse": the item's stock there as a whole number; warehouse 0 = all of them. */
    private String stock(String idc, String param) {
        String[] f = param.split("\\|", -1);
        if (f.length != 2 || first(of(items, idc), "ID", f[0]) == null) {
            return "@@";
        }
        if (f[1].equals("0")) {
            return String.valueOf((long) Math.floor(totalStock(idc, f[0])));
        }
        if (!warehouses(idc).contains(f[1])) {
            return "@@";
        }
        return String.valueOf((long) Math.floor(stock.getOrDefault(idc + "|" + f[0] + "|" + f[1], 0.0)));
    }

    /**
     * Parses and keeps an upload. A record whose LLAVE was already kept is not kept again (the
     * app resends what it could not mark as sent). Orders take their quantities from the stock of
     * their warehouse and make a new customer (IDCUSTOMER 0) known to down_ruc; collections lower
     * the balances of the receivables they pay.
     */
    private String keep(String cmd, String idc, String iduser, String payload) {
        List<Received> records;
        try {
            records = cmd.equals("pda_visita") ? parseVisits(idc, iduser, payload)
                    : cmd.equals("pda_pedido") ? parseWithLines(idc, iduser, payload, ORDER_HEAD, ORDER_LINE, "IDCAB")
                    : parseWithLines(idc, iduser, payload, COLLECTION_HEAD, COLLECTION_LINE, "IDREC");
        } catch (IllegalArgumentException bad) {
            return "@@";
        }
        if (records.isEmpty()) {
            return "@@";
        }
        for (Received r : records) {
            String llave = r.head.get("LLAVE");
            if (!llave.isEmpty() && !llave.equals("null") && !keptKeys.add(cmd + "|" + idc + "|" + llave)) {
                continue;
            }
            switch (cmd) {
                case "pda_pedido":
                    orders.add(r);
                    for (Map<String, String> line : r.lines) {
                        stock.merge(idc + "|" + line.get("IDITEM") + "|" + r.head.get("IDBODEGA"), -number(line.get("QUANTITY")), Double::sum);
                    }
                    if (r.head.get("IDCUSTOMER").equals("0") && !r.head.get("RUC").isEmpty()) {
                        taxpayers.put(r.head.get("RUC"), r.head.get("RUC") + "|" + r.head.get("NAME") + "|" + r.head.get("ADDRESS")
                                + "|" + r.head.get("PHONE") + "|" + r.head.get("EMAIL"));
                    }
                    break;
                case "pda_cobro":
                    collections.add(r);
                    for (Map<String, String> line : r.lines) {
                        for (Map<String, String> cxc : of(receivables, idc)) {
                            if (cxc.get("IDINVOICE").equals(line.get("IDINVOICE")) && cxc.get("IDCUOTA").equals(line.get("IDCUOTA"))
                                    && cxc.get("CUOTA").equals(line.get("CUOTA"))) {
                                cxc.put("SALDO", plain(Math.max(0, number(cxc.get("SALDO")) - number(line.get("MONTO")))));
                            }
                        }
                    }
                    break;
                default:
                    visits.add(r);
            }
        }
        return "Ok";
    }

    /** "HEAD~LINE" then per record "{" + head fields + "~" + detail rows joined by "_". */
    private static List<Received> parseWithLines(String idc, String iduser, String payload, String head, String line, String parentKey) {
        String[] parts = payload.split("\\{", -1);
        if (!parts[0].equals(head + "~" + line)) {
            throw new IllegalArgumentException("layout");
        }
        List<Received> out = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            int cut = parts[i].indexOf('~');
            if (cut < 0) {
                throw new IllegalArgumentException("record");
            }
            Map<String, String> h = fields(head, parts[i].substring(0, cut));
            List<Map<String, String>> lines = new ArrayList<>();
            String rest = parts[i].substring(cut + 1);
            if (!rest.isEmpty()) {
                for (String l : rest.split("_", -1)) {
                    Map<String, String> d = fields(line, l);
                    if (!d.get(parentKey).equals(h.get("ID"))) {
                        throw new IllegalArgumentException("detail of another record");
                    }
                    number(d.containsKey("QUANTITY") ? d.get("QUANTITY") : d.get("MONTO"));
                    lines.add(d);
                }
            }
            out.add(new Received(idc, iduser, h, lines));
        }
        return out;
    }

    /** "VISIT" then "~" + fields per visit. */
    private static List<Received> parseVisits(String idc, String iduser, String payload) {
        String[] parts = payload.split("~", -1);
        if (!parts[0].equals(VISIT)) {
            throw new IllegalArgumentException("layout");
        }
        List<Received> out = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            out.add(new Received(idc, iduser, fields(VISIT, parts[i]), List.of()));
        }
        return out;
    }

    private static Map<String, String> fields(String header, String record) {
        String[] cols = header.split("\\|");
        String[] vals = record.split("\\|", -1);
        if (vals.length != cols.length || !isInteger(vals[0])) {
            throw new IllegalArgumentException("fields");
        }
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < cols.length; i++) {
            m.put(cols[i], vals[i]);
        }
        return m;
    }

    // ---- vendor's service: /apiv2/api.php ----

    private void vendor(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String json = p.getOrDefault("parametros", "");
        String reply;
        synchronized (this) {
            switch (p.getOrDefault("servicio", "")) {
                case "registrarDispositivo":
                    reply = keepCall(devices, json, DEVICE);
                    break;
                case "registrarPosicion":
                    reply = keepCall(positions, json, POSITION);
                    break;
                case "registrarTrama":
                    reply = keepCall(frames, json, FRAME);
                    break;
                case "sendMail":
                    reply = keepCall(mails, json, MAIL);
                    break;
                default:
                    // getAccesoLicencias among them: no licence is granted here (ConsumeJson.verificarAcceso
                    // reads "0" as refused).
                    reply = "0";
            }
        }
        log(ex, p, reply);
        send(ex, 200, reply);
    }

    /**
     * Keeps the call's values by key: "1" when the text is one JSON object of string values and
     * all keys were found, else "0" and nothing kept.
     */
    private static String keepCall(List<Map<String, String>> list, String json, String[] keys) {
        Map<String, String> read = new LinkedHashMap<>();
        int at = json.startsWith("{") ? 1 : -1;
        while (at > 0 && at < json.length() && json.charAt(at) != '}') {
            StringBuilder key = new StringBuilder();
            StringBuilder value = new StringBuilder();
            at = jsonString(json, at, key);
            at = at > 0 && json.startsWith(":", at) ? jsonString(json, at + 1, value) : -1;
            read.put(key.toString(), value.toString());
            at = at > 0 && json.startsWith(",", at) ? at + 1 : at;
        }
        if (at != json.length() - 1 || !read.keySet().containsAll(List.of(keys))) {
            return "0";
        }
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, read.get(k));
        }
        list.add(m);
        return "1";
    }

    /** Reads the JSON string starting at at into out; the index after it, or -1. */
    private static int jsonString(String json, int at, StringBuilder out) {
        if (!json.startsWith("\"", at)) {
            return -1;
        }
        for (int i = at + 1; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c == '"') {
                return i + 1;
            } else if (c < ' ' || (c == '\\' && i + 1 == json.length())) {
                return -1;
            } else if (c == '\\') {
                char e = json.charAt(++i);
                if (e == 'u' && i + 4 < json.length()) {
                    out.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            } else {
                out.append(c);
            }
        }
        return -1;
    }

    // ---- ACRA's crash reports ----

    /** ACRA's HttpSender PUTs the JSON report to formUri + "/" + report id. */
    private void crash(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        if (!method.equals("PUT") && !method.equals("POST")) {
            send(ex, 405, "");
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            crashReports.add(body);
        }
        String path = ex.getRequestURI().getPath();
        String id = path.substring(path.lastIndexOf('/') + 1);
        log(ex, Map.of(), id);
        send(ex, 201, "{\"ok\":true,\"id\":\"" + id + "\"}");
    }

    // ---- helpers ----

    /** Query string and form body (POST) together; the app's client sends both form-encoded. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private void log(HttpExchange ex, Map<String, String> p, String reply) {
        if (verbose) {
            String shown = reply == null ? "404" : reply.length() > 60 ? reply.substring(0, 60) + "... (" + reply.length() + " chars)" : reply;
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + p.keySet() + " " + p.getOrDefault("cmd", p.getOrDefault("servicio", "")) + " -> " + shown);
        }
    }

    private List<String> warehouses(String idc) {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> row : of(catalogues, idc)) {
            if (row.get("TABLA").equals("BODEGA") && Integer.parseInt(row.get("ID")) <= 58) {
                ids.add(row.get("ID"));
            }
        }
        return ids;
    }

    private double totalStock(String idc, String item) {
        double total = 0;
        for (String w : warehouses(idc)) {
            total += stock.getOrDefault(idc + "|" + item + "|" + w, 0.0);
        }
        return total;
    }

    /** The rows of a company; IDC "*" rows belong to every company. */
    private static List<Map<String, String>> of(Table t, String idc) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : t.rows) {
            if (row.get("IDC").equals(idc) || row.get("IDC").equals("*")) {
                out.add(row);
            }
        }
        return out;
    }

    private static Map<String, String> first(List<Map<String, String>> rows, String col, String value) {
        for (Map<String, String> row : rows) {
            if (row.get(col).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static List<String> without(List<String> cols, String... drop) {
        List<String> out = new ArrayList<>(cols);
        out.removeAll(Arrays.asList(drop));
        return out;
    }

    private static String values(Map<String, String> row, List<String> cols) {
        List<String> v = new ArrayList<>();
        for (String c : cols) {
            v.add(row.get(c));
        }
        return String.join("|", v);
    }

    /** Decimal comma or point: the app formats some amounts in the device's locale. */
    private static double number(String s) {
        try {
            return Double.parseDouble(s.replace(',', '.'));
        } catch (NumberFormatException | NullPointerException e) {
            throw new IllegalArgumentException("number: " + s);
        }
    }

    private static String plain(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(Math.round(d * 10000) / 10000.0);
    }

    private static boolean isInteger(String s) {
        return s != null && s.matches("-?\\d+");
    }

    private static Path dataDir() {
        String set = System.getProperty("server.data");
        if (set != null) {
            return Paths.get(set);
        }
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path data = d.resolve("stubs/server/data");
            if (Files.isDirectory(data)) {
                return data;
            }
        }
        throw new IllegalStateException("stubs/server/data not found from " + Paths.get("").toAbsolutePath() + " (or set -Dserver.data)");
    }

    /** Values "today", "today+N", "today-N" become that date (yyyy-MM-dd) when loaded. */
    private static Table load(Path dir, String name) throws IOException {
        Table t = new Table();
        for (String line : Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            if (t.cols.isEmpty()) {
                t.cols.addAll(Arrays.asList(f));
                continue;
            }
            if (f.length > t.cols.size()) {
                throw new IllegalStateException(name + ": more fields than columns: " + line);
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < t.cols.size(); i++) {
                String v = i < f.length ? f[i] : "";
                Matcher m = RELATIVE_DATE.matcher(v);
                if (m.matches()) {
                    v = LocalDate.now().plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1))).toString();
                }
                row.put(t.cols.get(i), v);
            }
            t.rows.add(row);
        }
        return t;
    }
}
