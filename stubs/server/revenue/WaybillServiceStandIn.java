// A stand-in for the revenue service's waybill web service (WayBillService.asmx), which can't be had here: a small
// SOAP 1.1 server (namespace http://tempuri.org/) for the operations the app sends (tools/dx_rs_services,
// tools/dx_web_service_caller, rs_service/PMWWayBillsSoap): the service user check, name and TIN lookups, VAT payer
// status, server time, waybill units and error codes, saving and reading waybills (a sub-waybill hangs on a
// distribution waybill it holds). Its taxpayers, service users, units, error codes and earlier waybills come from a
// data file (taxpayers.txt beside this file); saved waybills are kept in memory while it runs.
// Start: java -cp target/test-classes revenue.WaybillServiceStandIn [port, 8096] [data file] (README: Stand-ins).
package revenue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class WaybillServiceStandIn {
	public static final String PATH = "/WayBillService/WayBillService.asmx";
	static final String NS = "http://tempuri.org/";

	/** one saved waybill: its fields as sent (tag -> text) and its lines of goods, each with its ID */
	public static class Waybill {
		public String id, number, sellerUnId;
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final List<Map<String, String>> goods = new ArrayList<Map<String, String>>();
	}

	final List<String[]> taxpayers = new ArrayList<String[]>(), users = new ArrayList<String[]>(),
			units = new ArrayList<String[]>(), errors = new ArrayList<String[]>();
	/** the waybills it holds, by id */
	public final Map<String, Waybill> waybills = new LinkedHashMap<String, Waybill>();
	private int lastId, lastGoodsId;
	private HttpServer server;

	public WaybillServiceStandIn(File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) continue;
			String[] f = line.split("\t");
			if (f[0].equals("taxpayer")) taxpayers.add(f);
			else if (f[0].equals("user")) users.add(f);
			else if (f[0].equals("unit")) units.add(f);
			else if (f[0].equals("error")) errors.add(f);
			else if (f[0].equals("waybill")) {
				Waybill w = new Waybill();
				w.id = f[1];
				w.number = f[2];
				w.sellerUnId = f[4];
				w.fields.put("TYPE", f[3]);
				w.fields.put("STATUS", f[5]);
				w.fields.put("CAR_NUMBER", f[6]);
				w.fields.put("ACTIVATE_DATE", f[7]);
				waybills.put(w.id, w);
				lastId = Math.max(lastId, Integer.parseInt(w.id));
			}
		}
	}

	/** serves on the loopback address; port 0 takes a free one */
	public WaybillServiceStandIn start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public static void main(String[] args) throws IOException {
		WaybillServiceStandIn s = new WaybillServiceStandIn(new File(args.length > 1 ? args[1] : "stubs/server/revenue/taxpayers.txt"));
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8096);
		System.out.println("revenue service stand-in at " + s.url());
	}

	private void handle(HttpExchange x) throws IOException {
		String answer;
		int code = 200;
		try (InputStream in = x.getRequestBody()) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element body = child(f.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
			Element op = firstElement(body);
			Map<String, Element> p = new LinkedHashMap<String, Element>();
			for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) p.put(n.getLocalName(), (Element) n);
			synchronized (this) {
				answer = envelope("<" + op.getLocalName() + "Response xmlns=\"" + NS + "\">" + call(op.getLocalName(), p)
						+ "</" + op.getLocalName() + "Response>");
			}
		} catch (Exception e) {
			code = 500;
			answer = envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>");
		}
		byte[] b = answer.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		x.sendResponseHeaders(code, b.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(b);
		}
	}

	/** the answer's elements inside <op>Response */
	String call(String op, Map<String, Element> p) throws Exception {
		String r = op + "Result";
		if (op.equals("chek_service_user")) {
			String[] u = user(p);
			return el(r, u != null) + el("un_id", u == null ? "0" : u[3]) + el("s_user_id", u == null ? "0" : String.valueOf(users.indexOf(u) + 1));
		}
		if (op.equals("get_server_time")) return el(r, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
		String[] u = user(p);
		if (u == null) throw new Exception("wrong service user or password");
		if (op.equals("get_name_from_tin")) {
			String[] t = find(taxpayers, 2, text(p, "tin"));
			return el(r, t == null ? "" : t[3]);
		}
		if (op.equals("is_vat_payer_tin")) {
			String[] t = find(taxpayers, 2, text(p, "tin"));
			return el(r, t == null ? "" : t[4]);
		}
		if (op.equals("get_tin_from_un_id")) {
			String[] t = find(taxpayers, 1, text(p, "un_id"));
			return el(r, t == null ? "" : t[2]) + el("name", t == null ? "" : t[3]);
		}
		if (op.equals("get_waybill_units")) return "<" + r + "><WAYBILL_UNITS>" + rows(units, "WAYBILL_UNIT", "ID", "NAME") + "</WAYBILL_UNITS></" + r + ">";
		if (op.equals("get_error_codes")) return "<" + r + "><ERROR_CODES>" + rows(errors, "ERROR_CODE", "ID", "TEXT") + "</ERROR_CODES></" + r + ">";
		if (op.equals("get_waybill")) {
			Waybill w = waybills.get(text(p, "waybill_id"));
			if (w == null || !w.sellerUnId.equals(u[3])) return el(r, "");
			return "<" + r + ">" + waybillXml(w) + "</" + r + ">";
		}
		if (op.equals("save_waybill")) return "<" + r + ">" + save(u, waybillElement(p)) + "</" + r + ">";
		throw new Exception("the stand-in has no operation " + op);
	}

	/** the RESULT of saving: STATUS 0 with the waybill's ID and number, or an error code (and the lines in error) */
	String save(String[] u, Element wx) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (Node n = wx.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && !n.getNodeName().equals("GOODS_LIST")) fields.put(n.getNodeName(), n.getTextContent().trim());
		Waybill w = waybills.get(fields.get("ID"));
		if (!"".equals(nz(fields.get("ID"))) && (w == null || !w.sellerUnId.equals(u[3]))) return result("-104", null, "");
		List<String> removed = new ArrayList<String>();
		List<Map<String, String>> lines = new ArrayList<Map<String, String>>();
		StringBuilder bad = new StringBuilder();
		for (Element g : elements(child(wx, "GOODS_LIST"), "GOODS")) {
			Map<String, String> line = new LinkedHashMap<String, String>();
			for (Element e : elements(g, null)) line.put(e.getNodeName(), e.getTextContent().trim());
			if ("-1".equals(line.get("STATUS"))) removed.add(line.get("ID"));
			else if (nz(line.get("W_NAME")).isEmpty() || nz(line.get("UNIT_ID")).isEmpty() || number(line.get("QUANTITY")) <= 0) {
				bad.append("<GOODS><ERROR>-201</ERROR>");
				for (String k : new String[] { "W_NAME", "BAR_CODE", "QUANTITY", "UNIT_TXT", "PRICE", "AMOUNT" }) bad.append(el(k, nz(line.get(k))));
				bad.append("</GOODS>");
			} else lines.add(line);
		}
		String type = nz(fields.get("TYPE"));
		if ("1".equals(fields.get("CHEK_BUYER_TIN")) && find(taxpayers, 2, nz(fields.get("BUYER_TIN"))) == null) return result("-101", null, "");
		if (type.equals("6")) {
			Waybill parent = waybills.get(nz(fields.get("PAR_ID")).trim());
			if (parent == null || !"1".equals(parent.fields.get("TYPE"))) return result("-103", null, "");
		}
		if (bad.length() > 0) return result("-1", null, bad.toString());
		int kept = 0;
		if (w != null) for (Map<String, String> g : w.goods) if (!removed.contains(g.get("ID"))) kept++;
		if (lines.isEmpty() && kept == 0) return result("-102", null, "");

		if (w == null) {
			w = new Waybill();
			w.id = String.valueOf(++lastId);
			w.number = String.format("%010d", lastId);
			w.sellerUnId = u[3];
			waybills.put(w.id, w);
		}
		for (int i = w.goods.size() - 1; i >= 0; i--) if (removed.contains(w.goods.get(i).get("ID"))) w.goods.remove(i);
		for (Map<String, String> g : lines) {
			g.put("ID", String.valueOf(++lastGoodsId));
			w.goods.add(g);
		}
		fields.remove("ID");
		w.fields.putAll(fields);
		return result("0", w, "");
	}

	String result(String status, Waybill w, String goods) {
		StringBuilder s = new StringBuilder("<RESULT>").append(el("STATUS", status));
		if (w != null) {
			s.append(el("ID", w.id)).append(el("WAYBILL_NUMBER", w.number)).append("<GOODS_LIST>");
			for (Map<String, String> g : w.goods) s.append("<GOODS>").append(el("ID", g.get("ID"))).append(el("ERROR", "0")).append("</GOODS>");
			s.append("</GOODS_LIST>");
		} else
			s.append("<GOODS_LIST>").append(goods).append("</GOODS_LIST>");
		return s.append("</RESULT>").toString();
	}

	String waybillXml(Waybill w) {
		StringBuilder s = new StringBuilder("<WAYBILL>").append(el("ID", w.id)).append(el("WAYBILL_NUMBER", w.number));
		for (Map.Entry<String, String> f : w.fields.entrySet()) s.append(el(f.getKey(), f.getValue()));
		s.append("<GOODS_LIST>");
		for (Map<String, String> g : w.goods) {
			s.append("<GOODS>");
			for (Map.Entry<String, String> f : g.entrySet()) s.append(el(f.getKey(), f.getValue()));
			s.append("</GOODS>");
		}
		return s.append("</GOODS_LIST></WAYBILL>").toString();
	}

	/** the WAYBILL sent: as elements (the app's own request template), or as XML text (a string parameter) */
	Element waybillElement(Map<String, Element> p) throws Exception {
		Element e = p.containsKey("waybill") ? p.get("waybill") : p.get("xmlData");
		if (e.getElementsByTagName("WAYBILL").getLength() > 0) return (Element) e.getElementsByTagName("WAYBILL").item(0);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(e.getTextContent().trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		return root.getNodeName().equals("WAYBILL") ? root : (Element) root.getElementsByTagName("WAYBILL").item(0);
	}

	String[] user(Map<String, Element> p) {
		for (String[] u : users)
			if (u[1].equals(text(p, "su")) && u[2].equals(text(p, "sp"))) return u;
		return null;
	}

	static String[] find(List<String[]> rows, int field, String value) {
		for (String[] r : rows)
			if (r[field].equals(value)) return r;
		return null;
	}

	static String rows(List<String[]> rows, String tag, String first, String second) {
		StringBuilder s = new StringBuilder();
		for (String[] r : rows) s.append("<").append(tag).append(">").append(el(first, r[1])).append(el(second, r[2])).append("</").append(tag).append(">");
		return s.toString();
	}

	static String text(Map<String, Element> p, String name) {
		return p.containsKey(name) ? p.get(name).getTextContent().trim() : "";
	}

	static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static Element child(Element e, String localName) {
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && localName.equals(n.getLocalName() != null ? n.getLocalName() : n.getNodeName())) return (Element) n;
		return null;
	}

	static Element firstElement(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element) return (Element) n;
		return null;
	}

	/** the child elements, all or those of one name */
	static List<Element> elements(Element e, String name) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) l.add((Element) n);
		return l;
	}

	static String el(String tag, Object value) {
		return "<" + tag + ">" + esc(String.valueOf(value)) + "</" + tag + ">";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
	}
}
