// Stand-in for the company's SOAP web service (MainService.asmx, namespace http://tempuri.org/), which can't be had here.
// A small program of its own: a JDK HTTP server on the loopback address answering SOAP 1.1 POSTs over its own H2
// database (MSSQLServer mode), filled with its own sample data from main_service.sql beside this file. That file's
// [Operations] table says which handler (shape) serves each operation and with what SQL or table:
// rows (.NET DataSet XML), documents (one <xml> element per document, its detail rows nested), value (one value),
// save (store the records of Xmldata, answer the new ID), delete (by GUID), sql (run the SQLCommand given), refuse (a fault).
// Start: see README ("Stand-ins"); tests start it in-process on a free port (CompanyService in src/test).
package stubs.company;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MainService {

	public static final String NS = "http://tempuri.org/";
	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final AtomicInteger instances = new AtomicInteger();

	private final HttpServer http;
	private Connection db;

	/** starts the service on 127.0.0.1:port (0: a free port) over a fresh database with the sample data */
	public MainService(int port) throws IOException, SQLException {
		db = DriverManager.getConnection("jdbc:h2:mem:company" + instances.incrementAndGet() + ";MODE=MSSQLServer;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
		try (InputStream in = MainService.class.getResourceAsStream("main_service.sql"); Statement st = db.createStatement()) {
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\n"))
				if (!sql.replaceAll("(?m)^--.*$", "").trim().isEmpty()) st.execute(sql);
		}
		db.setAutoCommit(false);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/MainService.asmx", this::exchange);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		MainService s = new MainService(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("Company web service stand-in: " + s.url() + " (Ctrl+C stops it)");
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/MainService.asmx";
	}

	/** the service's own database, as its operations leave it */
	public Connection db() {
		return db;
	}

	public synchronized void stop() {
		if (db == null) return;
		http.stop(0);
		try {
			db.close();
		} catch (SQLException e) {
		}
		db = null;
	}

	private void exchange(HttpExchange ex) throws IOException {
		int status = 200;
		String body;
		try {
			if (!"POST".equals(ex.getRequestMethod())) throw new Fault("Only SOAP 1.1 POST requests are served");
			body = answer(ex.getRequestHeaders().getFirst("SOAPAction"), ex.getRequestBody().readAllBytes());
		} catch (Exception e) {
			try {
				db.rollback();
			} catch (SQLException e1) {
			}
			status = 500;
			String message = e instanceof Fault || e.getMessage() == null ? String.valueOf(e.getMessage()) : e.toString();
			body = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(message) + "</faultstring><detail><error message=\""
					+ esc(message) + "\" /></detail></soap:Fault>";
		}
		byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** the Body of the answer to one request */
	private synchronized String answer(String soapAction, byte[] request) throws Exception {
		Element op = firstElement(parse(request).getElementsByTagNameNS(SOAP_NS, "Body").item(0));
		if (op == null || !NS.equals(op.getNamespaceURI())) throw new Fault("No operation of " + NS + " in the request");
		String name = op.getLocalName();
		if (soapAction == null || !soapAction.replace("\"", "").equals(NS + name))
			throw new Fault("SOAPAction " + soapAction + " does not name the operation " + name);
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());

		String shape, sql, target, detail;
		try (PreparedStatement ps = db.prepareStatement("SELECT [Shape], [SQL], [Target], [Detail] FROM [Operations] WHERE [Name] = ?")) {
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) throw new Fault("Unknown operation " + name);
			shape = rs.getString(1);
			sql = rs.getString(2);
			target = rs.getString(3);
			detail = rs.getString(4);
		}
		String result;
		switch (shape) {
		case "rows":
			result = rows(query(sql, p), "Table", null);
			break;
		case "documents":
			result = rows(query(sql, p), "xml", detail);
			break;
		case "sql":
			result = runSql(p.get("SQLCommand"));
			break;
		case "value":
			ResultSet rs = query(sql, p);
			result = rs.next() ? text(rs.getObject(1)) : null;
			rs.getStatement().close();
			if (result == null) throw new Fault(target);
			break;
		case "save":
			long id = save(target, detail, p.get("Xmldata"));
			if (!p.containsKey("Xmldata_Payment"))
				result = String.valueOf(id);
			else {
				result = "<xml><ID>" + id + "</ID>";
				if (p.get("Xmldata_Payment").trim().length() > 0) {
					long idPayment = save("Payments", null, p.get("Xmldata_Payment"));
					update("UPDATE [" + target + "] SET [ID-Payments] = ? WHERE [ID] = ?", String.valueOf(idPayment), id);
					result += "<ID-Payments>" + idPayment + "</ID-Payments>";
				}
				result += "</xml>";
			}
			break;
		case "delete":
			result = String.valueOf(delete(target, detail, p.get("GUID")));
			break;
		default:
			throw new Fault(target);
		}
		db.commit();
		return "<" + name + "Response xmlns=\"" + NS + "\"><" + name + "Result>" + esc(result) + "</" + name + "Result></" + name + "Response>";
	}

	/** runs sql with each :Name bound to the request's parameter Name (:GUIDS to the list of GUIDs it holds) */
	private ResultSet query(String sql, Map<String, String> p) throws Exception {
		List<Object> values = new ArrayList<Object>();
		StringBuilder s = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') quoted = !quoted;
			if (c != ':' || quoted) {
				s.append(c);
				continue;
			}
			int j = i + 1;
			while (j < sql.length() && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_')) j++;
			String param = sql.substring(i + 1, j);
			values.add("GUIDS".equals(param) ? guids(p.get(param)) : p.get(param));
			s.append('?');
			i = j - 1;
		}
		PreparedStatement ps = db.prepareStatement(s.toString());
		for (int i = 0; i < values.size(); i++) ps.setObject(i + 1, values.get(i));
		return ps.executeQuery();
	}

	private static Object[] guids(String xml) throws Exception {
		List<String> list = new ArrayList<String>();
		if (xml != null && xml.trim().length() > 0) {
			NodeList n = parse(xml.getBytes(StandardCharsets.UTF_8)).getElementsByTagName("GUID");
			for (int i = 0; i < n.getLength(); i++) list.add(n.item(i).getTextContent());
		}
		return list.toArray();
	}

	/** T-SQL's database..table is read as schema.table */
	private String runSql(String sql) throws SQLException {
		sql = sql.replaceAll("(\\w+|\\])\\.\\.(\\w+|\\[)", "$1.$2");
		try (Statement st = db.createStatement()) {
			return st.execute(sql) ? rows(st.getResultSet(), "Table", null) : "<NewDataSet />";
		}
	}

	/** .NET DataSet XML of the rows (null columns left out); with a detail table, each row's detail rows nested in it */
	private String rows(ResultSet rs, String rowTag, String detail) throws SQLException {
		StringBuilder x = new StringBuilder("<NewDataSet>");
		ResultSetMetaData md = rs.getMetaData();
		while (rs.next()) {
			x.append('<').append(rowTag).append('>');
			for (int i = 1; i <= md.getColumnCount(); i++) column(x, md.getColumnLabel(i), rs.getObject(i));
			if (detail != null)
				try (PreparedStatement ps = db.prepareStatement("SELECT * FROM [" + detail + "] WHERE [ID-Parent] = ? ORDER BY [ID]")) {
					ps.setObject(1, rs.getObject("ID"));
					ResultSet d = ps.executeQuery();
					ResultSetMetaData dmd = d.getMetaData();
					while (d.next()) {
						x.append('<').append(detail).append('>');
						for (int i = 1; i <= dmd.getColumnCount(); i++) column(x, dmd.getColumnLabel(i), d.getObject(i));
						x.append("</").append(detail).append('>');
					}
				}
			x.append("</").append(rowTag).append('>');
		}
		rs.getStatement().close();
		return x.append("</NewDataSet>").toString();
	}

	private static void column(StringBuilder x, String column, Object value) {
		if (value == null) return;
		String tag = encodeName(column);
		x.append('<').append(tag).append('>').append(esc(text(value))).append("</").append(tag).append('>');
	}

	private static String text(Object v) {
		if (v instanceof Boolean) return v.toString().toLowerCase();
		if (v instanceof BigDecimal) return ((BigDecimal) v).toPlainString();
		if (v instanceof Timestamp) return ((Timestamp) v).toLocalDateTime().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
		return v == null ? "" : v.toString();
	}

	/**
	 * Stores each record of xml (root <xml>): the elements named detail into that table, linked by [ID-Parent] to the
	 * record before them, the others into table. A record with the GUID of a stored one replaces its columns (and a
	 * document's lines); a new one gets the next ID. Columns the table lacks are added. Returns the ID of the last record stored into table.
	 */
	private long save(String table, String detail, String xml) throws Exception {
		if (xml == null || xml.trim().isEmpty()) throw new Fault("No Xmldata to save");
		Element root = parse(xml.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
		long id = 0;
		for (Element e = firstElement(root); e != null; e = nextElement(e)) {
			boolean isDetail = e.getTagName().equals(detail);
			String t = isDetail ? detail : table;
			Map<String, String> values = new LinkedHashMap<String, String>();
			for (Element c = firstElement(e); c != null; c = nextElement(c)) {
				String column = decodeName(c.getTagName());
				if (column.equals("ID") || column.equals("_id") || column.equals("_id_DX")) continue;
				values.put(column, c.getTextContent().isEmpty() ? null : c.getTextContent());
			}
			if (isDetail) values.put("ID-Parent", String.valueOf(id));
			for (String column : values.keySet())
				update("ALTER TABLE [" + t + "] ADD COLUMN IF NOT EXISTS " + quote(column) + " VARCHAR");
			long rowId = 0;
			if (values.get("GUID") != null)
				try (PreparedStatement ps = db.prepareStatement("SELECT [ID] FROM [" + t + "] WHERE [GUID] = ?")) {
					ps.setString(1, values.get("GUID"));
					ResultSet rs = ps.executeQuery();
					if (rs.next()) rowId = rs.getLong(1);
				}
			if (rowId != 0 && !isDetail && detail != null)
				update("DELETE FROM [" + detail + "] WHERE [ID-Parent] = ?", rowId); // a document sent again brings all its lines
			List<String> columns = new ArrayList<String>(values.keySet());
			List<Object> v = new ArrayList<Object>(values.values());
			StringBuilder sql = new StringBuilder();
			if (rowId != 0) {
				for (String column : columns) sql.append(sql.length() == 0 ? "" : ", ").append(quote(column)).append(" = ?");
				sql.insert(0, "UPDATE [" + t + "] SET ").append(" WHERE [ID] = ").append(rowId);
			} else {
				try (Statement st = db.createStatement()) {
					ResultSet rs = st.executeQuery("SELECT ISNULL(MAX([ID]), 0) + 1 FROM [" + t + "]");
					rs.next();
					rowId = rs.getLong(1);
				}
				columns.add(0, "ID");
				v.add(0, rowId);
				StringBuilder marks = new StringBuilder();
				for (String column : columns) {
					sql.append(sql.length() == 0 ? "" : ", ").append(quote(column));
					marks.append(marks.length() == 0 ? "?" : ", ?");
				}
				sql.insert(0, "INSERT INTO [" + t + "] (").append(") VALUES (").append(marks).append(')');
			}
			update(sql.toString(), v.toArray());
			if (!isDetail) id = rowId;
		}
		return id;
	}

	private static String quote(String column) {
		return "[" + column.replace("]", "]]") + "]";
	}

	/** removes the record with that GUID and its detail rows; returns how many records it removed */
	private int delete(String table, String detail, String guid) throws SQLException {
		if (detail != null)
			update("DELETE FROM [" + detail + "] WHERE [ID-Parent] IN (SELECT [ID] FROM [" + table + "] WHERE [GUID] = ?)", guid);
		return update("DELETE FROM [" + table + "] WHERE [GUID] = ?", guid);
	}

	private int update(String sql, Object... values) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			return ps.executeUpdate();
		}
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static Element firstElement(Node parent) {
		if (parent == null) return null;
		Node n = parent.getFirstChild();
		while (n != null && !(n instanceof Element)) n = n.getNextSibling();
		return (Element) n;
	}

	private static Element nextElement(Node e) {
		Node n = e.getNextSibling();
		while (n != null && !(n instanceof Element)) n = n.getNextSibling();
		return (Element) n;
	}

	/** a column name as .NET writes it as an XML name: each character a name can't hold as _xHHHH_ ("Short name": Short_x0020_name) */
	static String encodeName(String name) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean ok = Character.isLetter(c) || c == '_' || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
			s.append(ok ? String.valueOf(c) : String.format("_x%04X_", (int) c));
		}
		return s.toString();
	}

	static String decodeName(String name) {
		Matcher m = Pattern.compile("_x([0-9A-Fa-f]{4})_").matcher(name);
		StringBuffer s = new StringBuffer();
		while (m.find()) m.appendReplacement(s, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		return m.appendTail(s).toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static class Fault extends Exception {
		Fault(String message) {
			super(message);
		}
	}
}
