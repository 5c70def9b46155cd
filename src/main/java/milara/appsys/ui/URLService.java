/*
 * Reads and rewrites five CAS settings kept as XML in stored preferences records, which are
 * fetched through the DAO. getDataSource parses each record's XML text with strToXml and reads the
 * five values into a fixed array with getMsgFromDoc. handleClob maps five request keys onto
 * preference names. For each record it parses the XML, rewrites the matching values with
 * modifyXml, serializes the result with docToString and saves it back by id. Both paths pair each
 * preference's name and value by position across the whole document.
 */
package milara.appsys.ui;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import milara.appsys.dao.IURLDAO;
import milara.appsys.dao.URLDAO;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class URLService {
	
	/**
	 * Key under which each DAO row map holds the preferences XML text.
	 */
	private static String CLOB_FIELD = "preferences";

	/**
	 * Preference names, used both as keys in the parameter map and as the text matched against
	 * each name element.
	 */
	private static String CAS_INDEX_URL = "cas.server.name";
	
	private static String CAS_SERVICE_URL = "cas.service.url";

	private static String CAS_LOGIN_URL = "cas.login.url";

	private static String CAS_VALIDATE_URL = "cas.validate.url";

	private static String CAS_LOGOUT_URL = "cas.logout.url";
	
	private IURLDAO idao;
	
	public URLService() {
		// idao has no initializer, so this check always passes and every instance creates its own
		// URLDAO.
		if(idao == null) {
			idao = new URLDAO();
		}
	}

	/**
	 * Get UI DataSource
	 * @return
	 */
	public String[] getDataSource() {
		// Slots in order: server index, service, login, validate, logout. They stay null when the
		// DAO returns no rows.
		String[] ret = new String[5];
		Document doc = null;
		try {
			List list = idao.getClobItem();
			if (list != null && list.size() > 0) {
				Iterator it = list.iterator();
				// Each row overwrites ret, so with several rows only the last row's values are
				// returned.
				while(it.hasNext()) {
					Map resMap = (Map)it.next();
					
					String strXml = (String) resMap.get(CLOB_FIELD);
					doc = strToXml(strXml);
					ret = getMsgFromDoc(doc);
				}
				
			} 
		} catch (Exception e) {
			// A DAO or parse failure is printed, and whatever ret held at that point is returned.
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Opens a connection object for the given url.
	 * @param url
	 */
	public void connect(String url) {
        try {
        	// A malformed url throws here and is only printed by the catch below.
        	URL targetUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) targetUrl.openConnection();  
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
	}	

	/**
	 * Writes the CAS urls from the map into every stored preferences xml.
	 * @param map
	 * @return result of the last update
	 */
	public boolean handleClob(HashMap map) {
		boolean ret = false;
		Document doc = null;
		try {
			// Request keys map to preference names: homepage to cas.server.name, loginurl to
			// cas.service.url, casloginurl to cas.login.url, casauthenurl to cas.validate.url, and
			// caslogouturl to cas.logout.url.
			String homepage = (String)map.get("homepage");
			String loginurl = (String)map.get("loginurl");
			String casloginurl = (String)map.get("casloginurl");
			String casauthenurl = (String)map.get("casauthenurl");
			String caslogouturl = (String)map.get("caslogouturl");
			HashMap paramMap = new HashMap();
			paramMap.put(CAS_INDEX_URL, homepage);
			paramMap.put(CAS_SERVICE_URL, loginurl);
			paramMap.put(CAS_LOGIN_URL, casloginurl);
			paramMap.put(CAS_VALIDATE_URL, casauthenurl);
			paramMap.put(CAS_LOGOUT_URL, caslogouturl);
			List list = idao.getClobItem();
			if (list != null && list.size() > 0) {
				Iterator it = list.iterator();
				while(it.hasNext()) {
					Map resMap = (Map)it.next();
					// toString lets the id arrive as a number or as text. A non-numeric id throws
					// into the catch and stops the loop, while earlier rows stay saved.
					int id = Integer.parseInt(resMap.get("portletpreferencesid").toString());
					String strXml = (String) resMap.get(CLOB_FIELD);
					
					doc = strToXml(strXml);
					doc = modifyXml(doc, paramMap);
					
					HashMap fMap = new HashMap();
					fMap.put("id", Integer.valueOf(id));
					// The DAO update receives the row id under "id" and the rewritten XML under
					// "pre".
					fMap.put("pre", docToString(doc));
					// Only the last row's result is kept. With no rows the method returns false.
					ret = idao.modify(fMap);
				}				
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public boolean create(Object o) {
		return idao.create(o);
	}
	
	public boolean modify(Object o) {
		return idao.modify(o);
	}
	
	public boolean delete(Object o) {
		return idao.delete(o);
	}
	
	private Document strToXml(String strXml) throws Exception {
		Document doc = null;
		
		// A null strXml throws NullPointerException here, before any parsing.
		byte[] bytes = strXml.getBytes("utf-8");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		doc = builder.parse(new ByteArrayInputStream(bytes));
		
		return doc;
	}
	
	private Document modifyXml(Document doc, HashMap paramMap) throws Exception {
		// The loop counts preference elements but reads the i-th name and the i-th value from
		// document-wide lists. Each preference must therefore hold exactly one name and one value,
		// in matching order.
		NodeList nl = doc.getElementsByTagName("preference");
		if (nl != null && nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				// A name element without a text child throws NullPointerException, which aborts
				// the whole record.
				String name = doc.getElementsByTagName("name").item(i).getFirstChild().getNodeValue();
				Node node = doc.getElementsByTagName("value").item(i).getFirstChild();
				
				if (name.equals(CAS_INDEX_URL)) {
					String server = "";
					String index = (String) paramMap.get(CAS_INDEX_URL);
					if (index.startsWith("https") || index.startsWith("Https")) {
						server = index.substring(8, index.length());
					} else if (index.startsWith("http") || index.startsWith("Http")) {
						server = index.substring(7, index.length());
					}
										
					// An empty value element has no text child, so the text is set on the element
					// itself. Otherwise the existing text node is replaced in place.
					if (node == null) {
						doc.getElementsByTagName("value").item(i).setTextContent(server);
					} else {
						node.setNodeValue(server);
					}
				} else if (name.equals(CAS_SERVICE_URL)) {
					// The other four names copy the mapped value unchanged, with no scheme
					// handling.
					if (node == null) {
						doc.getElementsByTagName("value").item(i).setTextContent((String) paramMap.get(CAS_SERVICE_URL));
					} else {
						node.setNodeValue((String) paramMap.get(CAS_SERVICE_URL));
					}
				} else if (name.equals(CAS_LOGIN_URL)) {
					if (node == null) {
						doc.getElementsByTagName("value").item(i).setTextContent((String) paramMap.get(CAS_LOGIN_URL));
					} else {
						node.setNodeValue((String) paramMap.get(CAS_LOGIN_URL));
					}
				} else if (name.equals(CAS_VALIDATE_URL)) {
					if (node == null) {
						doc.getElementsByTagName("value").item(i).setTextContent((String) paramMap.get(CAS_VALIDATE_URL));
					} else {
						node.setNodeValue((String) paramMap.get(CAS_VALIDATE_URL));
					}
				} else if (name.equals(CAS_LOGOUT_URL)) {
					if (node == null) {
						doc.getElementsByTagName("value").item(i).setTextContent((String) paramMap.get(CAS_LOGOUT_URL));
					} else {
						node.setNodeValue((String) paramMap.get(CAS_LOGOUT_URL));
					}
				}
			}
			
		}
		return doc;
	}

	
	/**
	 * An identity Transformer with default output settings serializes the whole document into the
	 * string.
	 */
	private String docToString(Document doc) throws Exception {
		String ret = "";
		
		DOMSource domSource = new DOMSource(doc);
		StringWriter writer = new StringWriter();
		StreamResult result = new StreamResult(writer);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer = tf.newTransformer();
		transformer.transform(domSource, result);
		ret = writer.toString();
		
		return ret;
	}
		
	/**
	 * Reads the same five names with the same positional pairing as modifyXml. Names that are
	 * absent leave their slot null.
	 */
	private String[] getMsgFromDoc(Document doc) throws Exception {
		String[] ret = new String[5];
		NodeList nl = doc.getElementsByTagName("preference");
		if (nl != null && nl.getLength() > 0) {
			for (int i = 0; i < nl.getLength(); i++) {
				String name = doc.getElementsByTagName("name").item(i).getFirstChild().getNodeValue();
				if (name.equals(CAS_INDEX_URL)) {
					// A present but empty value yields "" rather than null.
					if (doc.getElementsByTagName("value").item(i).getFirstChild() == null) {
						ret[0] = "";
					} else {
						String value = doc.getElementsByTagName("value").item(i).getFirstChild().getNodeValue();
						if (!value.startsWith("Http") && !value.startsWith("http")) {
							value = "http://" + value;
						} 
						ret[0] = value;
					}
				} else if (name.equals(CAS_SERVICE_URL)) {
					if (doc.getElementsByTagName("value").item(i).getFirstChild() == null) {
						ret[1] = "";
					} else {
						String value = doc.getElementsByTagName("value").item(i).getFirstChild().getNodeValue();
						ret[1] = value;
					}				
				} else if (name.equals(CAS_LOGIN_URL)) {
					if (doc.getElementsByTagName("value").item(i).getFirstChild() == null) {
						ret[2] = "";
					} else {
						String value = doc.getElementsByTagName("value").item(i).getFirstChild().getNodeValue();
						ret[2] = value;
					}
				} else if (name.equals(CAS_VALIDATE_URL)) {
					if (doc.getElementsByTagName("value").item(i).getFirstChild() == null) {
						ret[3] = "";
					} else {
						String value = doc.getElementsByTagName("value").item(i).getFirstChild().getNodeValue();
						ret[3] = value;
					}
				} else if (name.equals(CAS_LOGOUT_URL)) {
					if (doc.getElementsByTagName("value").item(i).getFirstChild() == null) {
						ret[4] = "";
					} else {
						String value = doc.getElementsByTagName("value").item(i).getFirstChild().getNodeValue();
						ret[4] = value;
					}
				}
			} 
		}
		return ret;
	}
	
}
