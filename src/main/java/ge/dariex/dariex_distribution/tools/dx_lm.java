/*
 * Keeps the app's licence state. Licence XML is written encrypted to a private file, then read
 * back and parsed into an installation GUID and a list of licence numbers, and the GUID is checked
 * against the device ID. IsLicActive tests licence numbers against that list. GetBody builds a
 * separate LicenseInfo XML request from its arguments and the current organization. The static
 * fields are shared by all callers and are filled by LicenseRead or getInstallationID.
 */
package ge.dariex.dariex_distribution.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dxToast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class dx_lm {
	static String Licfilename="dariexlic"; 
	/**
	 * getInstallationID fills this from the device ID; parseLicData overwrites it with the GUID
	 * from the licence.
	 */
	static String mInstallationID=null;
	/**
	 * Licence numbers from the licence file; emptied at the start of each parse.
	 */
	public static ArrayList <String> LicencesList = new ArrayList<String>();
	public static ArrayList<String> bl = new ArrayList<String> ();
	/**
	 * Shared by GetBody and AddElement, so AddElement works only after GetBody has created a
	 * document.
	 */
	static Document doc =null;
	
	public static String getInstallationID(Context context) {
		// The device ID is fetched once and then reused for later calls.
		if (mInstallationID==null){
			mInstallationID=dx_math.GetDeviceID(context);
		}
        return mInstallationID;
    }
	
	public static Boolean IsLicActive(String LicNo){
		// "0" counts as active without any licence.
		if(LicNo.equals("0"))
			return true;
		
		if (LicencesList!=null){
			// LicNo may list several numbers separated by commas, and one match is enough: "3,7"
			// is active if the list holds "7". Parts are compared exactly, so a space after a
			// comma prevents a match.
			String[] separated = LicNo.split(",");
			for (int i=0;i<separated.length;i++) {
				if (LicencesList.contains(separated[i]))
					return true;
			}
			return false;
		}else{
			// A null list counts as active.
			return true;    
		}
	}
	public static Boolean LicenseRegister(Context context, String LicData){
		try {
			// If encryption throws, the exception goes to the default handler and LicData keeps
			// its plain text, which is then written.
			LicData=dxCrypto.encryptSimple(LicData).toString();
		} catch (Exception ex) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
		}
		
		try {
			String fpath=Licfilename;

	        // MODE_PRIVATE replaces any earlier licence file with this content.
	        FileOutputStream fos = context.getApplicationContext().openFileOutput(fpath, Context.MODE_PRIVATE);
	        fos.write(LicData.getBytes());
    		fos.close();
    		
    		dxToast.show(context, R.string.licence_registered, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        	return true;
        } catch (IOException e) {
        	// The failure is shown to the user as the exception's text.
        	Toast toast = Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT);
        	toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
			return false;
        }
	}

	public static Boolean LicenseRead(Context context){
		Boolean RetValue=false;
        try {
			String fpath=Licfilename;

			FileInputStream fos = context.getApplicationContext().openFileInput(fpath);
			InputStreamReader inputStreamReader = new InputStreamReader(fos);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder sb = new StringBuilder();
			String line;
			// Lines are joined without separators, so the stored data is read back as one string.
			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
			String response = sb.toString();
    		fos.close();
			String LicData = null;
			try {
				LicData = dxCrypto.decryptSimple(response);
			} catch (GeneralSecurityException ignored) {}
			try {
				parseLicData(LicData);
			} catch (ParserConfigurationException |SAXException ex) { }
			// True only when the GUID from the file equals the device ID; a missing or unreadable
			// file ends as false through the IOException catch.
			if (mInstallationID.equals(dx_math.GetDeviceID(context))) {
				RetValue = true;
			}
       } catch (IOException ignored) {}
       return RetValue;
	}
	private static void parseLicData(String LicData) throws ParserConfigurationException, SAXException, IOException {
		// Reset first so a failed parse leaves an empty ID and list, not values from an earlier
		// read.
		mInstallationID="";
		LicencesList.clear();
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
    		InputSource is = new InputSource(new StringReader(LicData));

    		Document doc = dBuilder.parse(is);
    		doc.getDocumentElement().normalize();

    		NodeList nodeLst = doc.getElementsByTagName("InstallationID");
    		// Only the first InstallationID element is used, and its GUID attribute becomes the
    		// installation ID.
    		mInstallationID=nodeLst.item(0).getAttributes().getNamedItem("GUID").getNodeValue();
    		
    		// Each element child adds the value of its first child node, its text, as a licence
    		// number; text nodes between elements are skipped.
    		for (int s = 0; s < nodeLst.item(0).getChildNodes().getLength(); s++) {
    			Node fstNode = nodeLst.item(0).getChildNodes().item(s);
    			if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
            	Element fstElmnt = (Element) fstNode;    	       
            	LicencesList.add(fstElmnt.getChildNodes().item(0).getNodeValue()); 
            	}
    		}
	}
	/**
	 * GUID1 and GUID2 both carry LicNumber, and Email is left empty. The output has no XML
	 * declaration; on any failure the exception is reported to the default handler and null is
	 * returned.
	 */
	public static String GetBody(String Subject, String LicNumber, String Licenses, String ComputerInfo, String Newfpinfo, String Comment){
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.newDocument();
			Element root = doc.createElement("LicenseInfo");
			doc.appendChild(root);

			AddElement(root, "OperationType", Subject);
			AddElement(root, "Organization", dx_current.Organization);
			AddElement(root, "IdentificationCode", dx_current.OrganizationIdentificationCode);
			AddElement(root, "Email", "");
			AddElement(root, "GUID1", LicNumber);
			AddElement(root, "GUID2", LicNumber);
			AddElement(root, "Licenses", Licenses);
			AddElement(root, "PC_PublicData", ComputerInfo);
			AddElement(root, "PC_PrivateData", Newfpinfo);
			AddElement(root, "Comment", Comment);

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			transformer.transform(new DOMSource(doc), result);
			return writer.toString();
			
		} catch (Exception ex) {
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
			return null ;
		}
	}
	/**
	 * Appends a child element with the given text under the parent, created from the shared doc.
	 */
	private static void AddElement(Element tagParent, String nodeName, String nodeValue) {
    	Element tagdata=doc.createElement(nodeName);
    	tagdata.setTextContent(nodeValue);
    	tagParent.appendChild(tagdata);		
    }
}
