/*
 * Calls a SOAP 1.1 waybill web service from Android through ksoap2. An operation that talks to the
 * service builds its request inside an anonymous PMWIWcfMethod and passes it to execute. execute
 * opens a fresh HTTP or HTTPS transport from url and timeOut, posts the envelope with httpHeaders,
 * then hands the envelope's parsed body to that same object's ProcessResult, which turns it into a
 * Java String, Boolean, Integer or result object. A SOAP fault in the reply is thrown as a plain
 * Exception instead. Each operation has an ...Async twin that runs the blocking call in an
 * AsyncTask and reports start and finish through the PMWIServiceEvents callback given to the
 * constructor.
 */
package ge.dariex.dariex_distribution.rs_service;

import android.os.AsyncTask;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.Transport;

/**
 * The raw List returned by sendRequest and the raw Class taken by getResult are what this rawtypes
 * suppression covers. The instance keeps no per-call state: url, timeOut, httpHeaders and
 * enableLogging are read afresh on every execute, so changing them affects only later calls.
 */
@SuppressWarnings("rawtypes")
public class PMWWayBillsSoap
{
  /**
   * Receives Starting before and Completed after each ...Async call. The no-argument constructor
   * leaves it null, so an instance built that way only supports the blocking methods; an Async
   * call would fail in onPreExecute.
   */
  PMWIServiceEvents callback;

  /**
   * Endpoint address, parsed again in createTransport on every call. Its scheme decides between
   * the HTTPS and plain HTTP transports, and for HTTPS only its host, port and path are used.
   */
  String       url = "https://services.rs.ge/WayBillService/WayBillService.asmx";

  /**
   * Extra HTTP request headers, passed unchanged to every transport.call. It stays null unless the
   * caller assigns a list, and the response headers that call returns are not kept.
   */
  public List<HeaderProperty> httpHeaders;

  /**
   * Copied into transport.debug on each call. When true, execute writes the raw request and
   * response XML to the Android log under the tags requestDump and responseDump, including when
   * the call throws.
   */
  public   boolean      enableLogging;

  /**
   * Transport timeout in milliseconds, handed to both transport constructors; the default 60000 is
   * 60 seconds.
   */
  int       timeOut = 60000;

  /**
   * Leaves callback null and keeps the default url and timeout; suitable only for the blocking
   * methods.
   */
  public PMWWayBillsSoap()
  {
  }

  /**
   * Keeps the default url and 60-second timeout and sets the listener used by every Async method.
   */
  public PMWWayBillsSoap(PMWIServiceEvents listener)
  {
    callback = listener;
  }

  /**
   * Points the client at another endpoint. The string is not checked here; a malformed value only
   * fails on the first call, with IllegalArgumentException from createTransport.
   */
  public PMWWayBillsSoap(PMWIServiceEvents listener, String url)
  {
    callback = listener;
    this.url = url;
  }

  /**
   * Sets listener, endpoint and timeout together; timeout is in milliseconds, as read by
   * createTransport.
   */
  public PMWWayBillsSoap(PMWIServiceEvents listener, String url, int timeout)
  {
    callback = listener;
    this.url = url;
    this.timeOut = timeout;
  }

  /**
   * Builds a new transport for each call, so no connection object is shared between calls or
   * threads. For the default url the parsed URI gives scheme https, host services.rs.ge, port -1
   * and path /WayBillService/WayBillService.asmx, so the HTTPS branch runs with port 443.
   */
  protected Transport createTransport() {
    Transport __return = null;
    try {
      URI uri= new URI(url);
      if (uri.getScheme().equalsIgnoreCase("https")) {
          int port=uri.getPort()>0?uri.getPort():443;
          // HttpsTransportSE takes host, port and file separately, which is why the URI is split
          // instead of passing the whole string.
          __return = new HttpsTransportSE(uri.getHost(), port, uri.getPath(), timeOut);
      }
      else {
          // The plain transport accepts the complete URL string, so no splitting is needed on this
          // branch.
          __return = new HttpTransportSE(url, timeOut);
      }
    } catch (URISyntaxException e) {
      // Turns the checked parse error into an unchecked one that carries the offending url in its
      // message. It leaves execute before any envelope is built; in the Async path it ends up in
      // the result's Exception field.
      throw new IllegalArgumentException("Invalid service url: " + url, e);
    }
    return __return;
  }

  /**
   * Each call gets its own SOAP 1.1 envelope, so type mappings added by one operation, such as the
   * waybill mapping in save_waybill, never carry over to another. Being protected, a subclass can
   * override it to adjust every request in one place.
   */
  protected PMWExtendedSoapSerializationEnvelope createEnvelope() {
    PMWExtendedSoapSerializationEnvelope __return = new PMWExtendedSoapSerializationEnvelope(SoapEnvelope.VER11);
    return __return;
  }

  /**
   * Blocks until the reply is read. The reply body is parsed into envelope.bodyIn as a side
   * effect, which is what execute reads afterwards. The returned list holds the response headers,
   * and execute does not use it.
   */
  protected List sendRequest(String methodName, PMWExtendedSoapSerializationEnvelope envelope, Transport transport) throws Exception
  {
    return transport.call(methodName, envelope, httpHeaders);
  }

  /**
   * Extracts a named result from a reply and converts it to destObj through the envelope. It
   * accepts three shapes: a primitive whose own name matches, an object with a child property of
   * that name, or an object whose own name matches. Anything else yields null instead of an
   * exception.
   */
  Object getResult(Class destObj, Object source, String resultName, PMWExtendedSoapSerializationEnvelope __envelope) throws Exception
  {
    Object __return = null;

    // A bare primitive can only be the result itself, so it is converted only when its element
    // name equals resultName; for example, a primitive named "other" returns null.
    if (source instanceof SoapPrimitive) {
      SoapPrimitive j = (SoapPrimitive) source;
      if (j.getName().equals(resultName)) {
        // Converts the primitive itself because it is the result element.
        __return = __envelope.get(source, destObj);
      }

    } else {
      // Every source that is not a primitive is cast to SoapObject, so a different type would
      // throw ClassCastException here.
      SoapObject soap = (SoapObject) source;
      // The usual case: the response wrapper holds a child named resultName, as
      // "save_waybillResult" does for save_waybill.
      if (soap.hasProperty(resultName)) {
        Object j = soap.getProperty(resultName);
        // A child that is present but empty converts to nothing, and the method returns null
        // rather than passing null to the envelope.
        if (j != null) {
          __return = __envelope.get(j, destObj);
        }
      } else if (soap.getName().equals(resultName)) {
        __return = __envelope.get(source, destObj);
      }
    }

    // Null here means no matching element was found or it was empty; callers pass that null on
    // unchanged.
    return __return;
  }

  /**
   * Takes no arguments; the request is an empty what_is_my_ip element and the reply is read back
   * as text.
   */
  public String what_is_my_ip() throws Exception
  {

    // Casting execute's Object result to String is safe only because ProcessResult below never
    // returns anything other than a String or null.
    return  (String) execute(
       new PMWIWcfMethod() {
         @Override
         public PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
         PMWExtendedSoapSerializationEnvelope __envelope = createEnvelope();



         // The operation element lives in the tempuri.org namespace, the same one used for each
         // parameter and SOAP action in this class.
         SoapObject __soapReq = new SoapObject("http://tempuri.org/", "what_is_my_ip");

         // Registering the request before any parameters are added is fine, because the envelope
         // holds a reference to the same SoapObject that later addProperty calls fill.
         __envelope.setOutputSoapObject(__soapReq);

         return __envelope; }

         @Override
         public Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
         {
           // The body is cast to SoapObject and its child is read by name, with no hasProperty
           // check as getResult does; a primitive body would throw ClassCastException.
           Object obj = ((SoapObject) __result).getProperty("what_is_my_ipResult");
           String __return = null;
           // The exact-class test means a subclass of SoapPrimitive falls through to the later
           // branches and yields null unless it is a String.
           if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
             SoapPrimitive j = (SoapPrimitive) obj;
             // SoapPrimitive.toString returns the element's text, so the address comes back
             // exactly as the service wrote it.
             __return = j.toString();
           } else if (obj != null && obj instanceof String) {
             __return = (String) obj;
           } else {
             // Any other value, including a nested object, yields null rather than an exception.
             __return = null;
           }
           return __return;
         }
       }
      , "http://tempuri.org/what_is_my_ip");
  }

  /**
   * Runs what_is_my_ip on a background thread. The returned task is already started; its outcome,
   * a String or a captured exception, reaches callback.Completed rather than the caller.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> what_is_my_ipAsync()
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.what_is_my_ip();
          }
       });
  }

  /**
   * Same request and reply shape as what_is_my_ip, with no parameters. The server time is returned
   * as the raw text of get_server_timeResult, without being parsed into a date.
   */
  public String get_server_time() throws Exception
  {

    return  (String) execute(
       new PMWIWcfMethod() {
         @Override
         public PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
         PMWExtendedSoapSerializationEnvelope __envelope = createEnvelope();



         SoapObject __soapReq = new SoapObject("http://tempuri.org/", "get_server_time");

         __envelope.setOutputSoapObject(__soapReq);

         return __envelope; }

         @Override
         public Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
         {
           // A missing or unexpected result value ends in the null branch below rather than an
           // exception.
           Object obj = ((SoapObject) __result).getProperty("get_server_timeResult");
           String __return = null;
           if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
             SoapPrimitive j = (SoapPrimitive) obj;
             __return = j.toString();
           } else if (obj != null && obj instanceof String) {
             __return = (String) obj;
           } else {
             __return = null;
           }
           return __return;
         }
       }
      , "http://tempuri.org/get_server_time");
  }

  /**
   * Starts get_server_time in an AsyncTask and reports through callback; the caller gets the task,
   * not the time.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_server_timeAsync()
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_server_time();
          }
       });
  }

  /**
   * Sends six string fields in a fixed order as children of create_service_user and returns the
   * service's boolean answer. A null argument is not sent as an empty element: it becomes
   * SoapPrimitive.NullSkip, which ksoap2 leaves out of the serialized request.
   */
  public Boolean create_service_user(final String user_name, final String user_password, final String ip, final String name, final String su, final String sp) throws Exception
  {

    return  (Boolean) execute(
       new PMWIWcfMethod() {
         @Override
         public PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
         PMWExtendedSoapSerializationEnvelope __envelope = createEnvelope();



         SoapObject __soapReq = new SoapObject("http://tempuri.org/", "create_service_user");

         __envelope.setOutputSoapObject(__soapReq);


         // Each parameter needs its own PropertyInfo carrying the namespace, name and type ksoap2
         // uses when it writes the element; reusing one object would overwrite the earlier value.
         PropertyInfo __info = new PropertyInfo(); 
         __info.namespace = "http://tempuri.org/"; 
         __info.name = "user_name";
         __info.type = PropertyInfo.STRING_CLASS;
         // The cast to Object lets the conditional mix a String with the NullSkip marker in one
         // expression.
         __info.setValue((Object) (user_name != null ? user_name : SoapPrimitive.NullSkip));
         // addProperty appends, so the element order in the XML follows the order of these blocks:
         // user_name, user_password, ip, name, su, sp.
         __soapReq.addProperty(__info);          
         
         PropertyInfo __info1 = new PropertyInfo(); 
         __info1.namespace = "http://tempuri.org/"; 
         __info1.name = "user_password";
         __info1.type = PropertyInfo.STRING_CLASS;
         __info1.setValue((Object) (user_password != null ? user_password : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info1);          
         
         PropertyInfo __info2 = new PropertyInfo(); 
         __info2.namespace = "http://tempuri.org/"; 
         __info2.name = "ip";
         __info2.type = PropertyInfo.STRING_CLASS;
         __info2.setValue((Object) (ip != null ? ip : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info2);          
         
         PropertyInfo __info3 = new PropertyInfo(); 
         __info3.namespace = "http://tempuri.org/"; 
         __info3.name = "name";
         __info3.type = PropertyInfo.STRING_CLASS;
         __info3.setValue((Object) (name != null ? name : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info3);          
         
         PropertyInfo __info4 = new PropertyInfo(); 
         __info4.namespace = "http://tempuri.org/"; 
         __info4.name = "su";
         __info4.type = PropertyInfo.STRING_CLASS;
         __info4.setValue((Object) (su != null ? su : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info4);          
         
         PropertyInfo __info5 = new PropertyInfo(); 
         __info5.namespace = "http://tempuri.org/"; 
         __info5.name = "sp";
         __info5.type = PropertyInfo.STRING_CLASS;
         __info5.setValue((Object) (sp != null ? sp : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info5);          
         
         return __envelope; }

         @Override
         public Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
         {
           // The service's answer is in create_service_userResult inside the response wrapper.
           Object obj = ((SoapObject) __result).getProperty("create_service_userResult");
           Boolean __return = null;
           if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
             SoapPrimitive j = (SoapPrimitive) obj;
             // The Boolean(String) constructor yields TRUE only for "true" in any letter case. Any
             // other text, such as "1" or "false", yields FALSE.
             __return = new Boolean(j.toString());
           } else if (obj != null && obj instanceof Boolean) {
             // Covers a reply value the envelope has already deserialized to a Boolean.
             __return = (Boolean) obj;
           } else {
             __return = null;
           }
           return __return;
         }
       }
      , "http://tempuri.org/create_service_user");
  }

  /**
   * Captures the six arguments as finals so the background thread can pass them to
   * create_service_user; the Boolean or the error reaches callback.Completed.
   */
  public AsyncTask<Void, Void, PMWOperationResult<Boolean>> create_service_userAsync(final String user_name, final String user_password, final String ip, final String name, final String su, final String sp)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<Boolean>() {
            @Override
            public Boolean Func() throws Exception {
              return
                PMWWayBillsSoap.this.create_service_user(user_name, user_password, ip, name, su, sp);
          }
       });
  }

  /**
   * Same six fields in the same order as create_service_user; only the operation element, the SOAP
   * action and the result property name differ.
   */
  public Boolean update_service_user(final String user_name, final String user_password, final String ip, final String name, final String su, final String sp) throws Exception
  {

    return  (Boolean) execute(
       new PMWIWcfMethod() {
         @Override
         public PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
         PMWExtendedSoapSerializationEnvelope __envelope = createEnvelope();



         SoapObject __soapReq = new SoapObject("http://tempuri.org/", "update_service_user");

         __envelope.setOutputSoapObject(__soapReq);


         PropertyInfo __info = new PropertyInfo(); 
         __info.namespace = "http://tempuri.org/"; 
         __info.name = "user_name";
         __info.type = PropertyInfo.STRING_CLASS;
         __info.setValue((Object) (user_name != null ? user_name : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info);          
         
         PropertyInfo __info1 = new PropertyInfo(); 
         __info1.namespace = "http://tempuri.org/"; 
         __info1.name = "user_password";
         __info1.type = PropertyInfo.STRING_CLASS;
         __info1.setValue((Object) (user_password != null ? user_password : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info1);          
         
         PropertyInfo __info2 = new PropertyInfo(); 
         __info2.namespace = "http://tempuri.org/"; 
         __info2.name = "ip";
         __info2.type = PropertyInfo.STRING_CLASS;
         __info2.setValue((Object) (ip != null ? ip : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info2);          
         
         PropertyInfo __info3 = new PropertyInfo(); 
         __info3.namespace = "http://tempuri.org/"; 
         __info3.name = "name";
         __info3.type = PropertyInfo.STRING_CLASS;
         __info3.setValue((Object) (name != null ? name : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info3);          
         
         PropertyInfo __info4 = new PropertyInfo(); 
         __info4.namespace = "http://tempuri.org/"; 
         __info4.name = "su";
         __info4.type = PropertyInfo.STRING_CLASS;
         __info4.setValue((Object) (su != null ? su : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info4);          
         
         PropertyInfo __info5 = new PropertyInfo(); 
         __info5.namespace = "http://tempuri.org/"; 
         __info5.name = "sp";
         __info5.type = PropertyInfo.STRING_CLASS;
         __info5.setValue((Object) (sp != null ? sp : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info5);          
         
         return __envelope; }

         @Override
         public Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
         {
           // Read and converted exactly like create_service_userResult: "true" in any case gives
           // TRUE and any other text FALSE.
           Object obj = ((SoapObject) __result).getProperty("update_service_userResult");
           Boolean __return = null;
           if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
             SoapPrimitive j = (SoapPrimitive) obj;
             __return = new Boolean(j.toString());
           } else if (obj != null && obj instanceof Boolean) {
             __return = (Boolean) obj;
           } else {
             __return = null;
           }
           return __return;
         }
       }
      , "http://tempuri.org/update_service_user");
  }

  /**
   * Background wrapper for update_service_user; the result reaches the listener, not the caller.
   */
  public AsyncTask<Void, Void, PMWOperationResult<Boolean>> update_service_userAsync(final String user_name, final String user_password, final String ip, final String name, final String su, final String sp)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<Boolean>() {
            @Override
            public Boolean Func() throws Exception {
              return
                PMWWayBillsSoap.this.update_service_user(user_name, user_password, ip, name, su, sp);
          }
       });
  }

  /**
   * The only operation here that sends a complex object and receives one back. The waybill is
   * serialized through a type mapping and the reply is converted by getResult into a
   * PMWsave_waybillResponse_save_waybillResult.
   */
  public PMWsave_waybillResponse_save_waybillResult save_waybill(final String su, final String sp, final PMWsave_waybill_waybill waybill) throws Exception
  {

    return  (PMWsave_waybillResponse_save_waybillResult) execute(
       new PMWIWcfMethod() {
         @Override
         public PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
         PMWExtendedSoapSerializationEnvelope __envelope = createEnvelope();
         // Tells this envelope how to serialize the waybill class under the tempuri.org name
         // "waybill". It is added to this call's fresh envelope only, so other operations are
         // unaffected.
         __envelope.addMapping("http://tempuri.org/", "waybill", new PMWsave_waybill_waybill().getClass());



         SoapObject __soapReq = new SoapObject("http://tempuri.org/", "save_waybill");

         __envelope.setOutputSoapObject(__soapReq);


         PropertyInfo __info = new PropertyInfo(); 
         __info.namespace = "http://tempuri.org/"; 
         __info.name = "su";
         __info.type = PropertyInfo.STRING_CLASS;
         __info.setValue((Object) (su != null ? su : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info);          
         
         PropertyInfo __info1 = new PropertyInfo(); 
         __info1.namespace = "http://tempuri.org/"; 
         __info1.name = "sp";
         __info1.type = PropertyInfo.STRING_CLASS;
         __info1.setValue((Object) (sp != null ? sp : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info1);          
         
         PropertyInfo __info2 = new PropertyInfo(); 
         __info2.namespace = "http://tempuri.org/"; 
         __info2.name = "waybill";
         // Setting the property type to the mapped class, not STRING_CLASS, makes ksoap2 write the
         // waybill as a nested complex element.
         __info2.type = PMWsave_waybill_waybill.class;
         // A null waybill is left out of the request through NullSkip, just like a null su or sp.
         __info2.setValue((Object) (waybill != null ? waybill : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info2);          
         
         return __envelope; }

         @Override
         public Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
         {
           Object __return;
            // getResult looks for save_waybillResult as a child of the reply or as the reply
            // itself and converts it. If neither matches it returns null, and the cast then passes
            // null through.
            __return = (PMWsave_waybillResponse_save_waybillResult)getResult(PMWsave_waybillResponse_save_waybillResult.class,__result,"save_waybillResult",__envelope);
            return __return;
         }
       }
      , "http://tempuri.org/save_waybill");
  }

  /**
   * Runs save_waybill off the main thread; the converted result or any exception, including a SOAP
   * fault, is delivered in the PMWOperationResult passed to callback.Completed.
   */
  public AsyncTask<Void, Void, PMWOperationResult<PMWsave_waybillResponse_save_waybillResult>> save_waybillAsync(final String su, final String sp, final PMWsave_waybill_waybill waybill)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<PMWsave_waybillResponse_save_waybillResult>() {
            @Override
            public PMWsave_waybillResponse_save_waybillResult Func() throws Exception {
              return
                PMWWayBillsSoap.this.save_waybill(su, sp, waybill);
          }
       });
  }

  /**
   * Sends the credential strings su and sp with an integer waybill_id and returns the text of
   * send_waybillResult.
   */
  public String send_waybill(final String su, final String sp, final Integer waybill_id) throws Exception
  {

    return  (String) execute(
       new PMWIWcfMethod() {
         @Override
         public PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
         PMWExtendedSoapSerializationEnvelope __envelope = createEnvelope();



         SoapObject __soapReq = new SoapObject("http://tempuri.org/", "send_waybill");

         __envelope.setOutputSoapObject(__soapReq);


         PropertyInfo __info = new PropertyInfo(); 
         __info.namespace = "http://tempuri.org/"; 
         __info.name = "su";
         __info.type = PropertyInfo.STRING_CLASS;
         __info.setValue((Object) (su != null ? su : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info);          
         
         PropertyInfo __info1 = new PropertyInfo(); 
         __info1.namespace = "http://tempuri.org/"; 
         __info1.name = "sp";
         __info1.type = PropertyInfo.STRING_CLASS;
         __info1.setValue((Object) (sp != null ? sp : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info1);          
         
         PropertyInfo __info2 = new PropertyInfo(); 
         __info2.namespace = "http://tempuri.org/"; 
         __info2.name = "waybill_id";
         // INTEGER_CLASS makes the id travel as an integer element rather than a string.
         __info2.type = PropertyInfo.INTEGER_CLASS;
         __info2.setValue((Object) waybill_id);
         __soapReq.addProperty(__info2);          
         
         return __envelope; }

         @Override
         public Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
         {
           // The reply text is passed back unparsed, so its meaning is left to the caller.
           Object obj = ((SoapObject) __result).getProperty("send_waybillResult");
           String __return = null;
           if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
             SoapPrimitive j = (SoapPrimitive) obj;
             __return = j.toString();
           } else if (obj != null && obj instanceof String) {
             __return = (String) obj;
           } else {
             __return = null;
           }
           return __return;
         }
       }
      , "http://tempuri.org/send_waybill");
  }

  /**
   * Background wrapper for send_waybill; the text or the error goes to callback.Completed.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> send_waybillAsync(final String su, final String sp, final Integer waybill_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.send_waybill(su, sp, waybill_id);
          }
       });
  }

  /**
   * Like send_waybill but also sends begin_date, placed between sp and waybill_id in the request.
   */
  public String send_waybil_vd(final String su, final String sp, final Date begin_date, final Integer waybill_id) throws Exception
  {

    return  (String) execute(
       new PMWIWcfMethod() {
         @Override
         public PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
         PMWExtendedSoapSerializationEnvelope __envelope = createEnvelope();



         SoapObject __soapReq = new SoapObject("http://tempuri.org/", "send_waybil_vd");

         __envelope.setOutputSoapObject(__soapReq);


         PropertyInfo __info = new PropertyInfo(); 
         __info.namespace = "http://tempuri.org/"; 
         __info.name = "su";
         __info.type = PropertyInfo.STRING_CLASS;
         __info.setValue((Object) (su != null ? su : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info);          
         
         PropertyInfo __info1 = new PropertyInfo(); 
         __info1.namespace = "http://tempuri.org/"; 
         __info1.name = "sp";
         __info1.type = PropertyInfo.STRING_CLASS;
         __info1.setValue((Object) (sp != null ? sp : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info1);          
         
         PropertyInfo __info2 = new PropertyInfo(); 
         __info2.namespace = "http://tempuri.org/"; 
         __info2.name = "begin_date";
         __info2.type = PropertyInfo.STRING_CLASS;
         // The Date object is handed to ksoap2 as it is; how it appears in the XML depends on the
         // envelope's serialization.
         __info2.setValue((Object) begin_date);
         __soapReq.addProperty(__info2);          
         
         PropertyInfo __info3 = new PropertyInfo(); 
         __info3.namespace = "http://tempuri.org/"; 
         __info3.name = "waybill_id";
         __info3.type = PropertyInfo.INTEGER_CLASS;
         __info3.setValue((Object) waybill_id);
         __soapReq.addProperty(__info3);          
         
         return __envelope; }

         @Override
         public Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
         {
           // Read the same way as send_waybillResult: text on success, null when the value is
           // missing or not text.
           Object obj = ((SoapObject) __result).getProperty("send_waybil_vdResult");
           String __return = null;
           if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
             SoapPrimitive j = (SoapPrimitive) obj;
             __return = j.toString();
           } else if (obj != null && obj instanceof String) {
             __return = (String) obj;
           } else {
             __return = null;
           }
           return __return;
         }
       }
      , "http://tempuri.org/send_waybil_vd");
  }

  /**
   * Background wrapper for send_waybil_vd; all four arguments are captured for the worker thread.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> send_waybil_vdAsync(final String su, final String sp, final Date begin_date, final Integer waybill_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.send_waybil_vd(su, sp, begin_date, waybill_id);
          }
       });
  }

  /**
   * Sends su, sp and waybill_id and converts close_waybillResult to an Integer.
   */
  public Integer close_waybill(final String su, final String sp, final Integer waybill_id) throws Exception
  {

    return  (Integer) execute(
       new PMWIWcfMethod() {
         @Override
         public PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
         PMWExtendedSoapSerializationEnvelope __envelope = createEnvelope();



         SoapObject __soapReq = new SoapObject("http://tempuri.org/", "close_waybill");

         __envelope.setOutputSoapObject(__soapReq);


         PropertyInfo __info = new PropertyInfo(); 
         __info.namespace = "http://tempuri.org/"; 
         __info.name = "su";
         __info.type = PropertyInfo.STRING_CLASS;
         __info.setValue((Object) (su != null ? su : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info);          
         
         PropertyInfo __info1 = new PropertyInfo(); 
         __info1.namespace = "http://tempuri.org/"; 
         __info1.name = "sp";
         __info1.type = PropertyInfo.STRING_CLASS;
         __info1.setValue((Object) (sp != null ? sp : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info1);          
         
         PropertyInfo __info2 = new PropertyInfo(); 
         __info2.namespace = "http://tempuri.org/"; 
         __info2.name = "waybill_id";
         __info2.type = PropertyInfo.INTEGER_CLASS;
         __info2.setValue((Object) waybill_id);
         __soapReq.addProperty(__info2);          
         
         return __envelope; }

         @Override
         public Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
         {
           // Text is converted by parsing it, so a reply of "1" becomes 1.
           Object obj = ((SoapObject) __result).getProperty("close_waybillResult");
           Integer __return = null;
           if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
             SoapPrimitive j = (SoapPrimitive) obj;
             // Integer.parseInt throws NumberFormatException on text such as "" or "ok"; that
             // exception leaves execute unchanged and, in the Async path, is stored in the
             // result's Exception field.
             __return = Integer.parseInt(j.toString());
           } else if (obj != null && obj instanceof Integer) {
             // Covers a value the envelope has already converted to Integer.
             __return = (Integer) obj;
           } else {
             __return = null;
           }
           return __return;
         }
       }
      , "http://tempuri.org/close_waybill");
  }

  /**
   * Background wrapper for close_waybill; the Integer or the error reaches the listener.
   */
  public AsyncTask<Void, Void, PMWOperationResult<Integer>> close_waybillAsync(final String su, final String sp, final Integer waybill_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<Integer>() {
            @Override
            public Integer Func() throws Exception {
              return
                PMWWayBillsSoap.this.close_waybill(su, sp, waybill_id);
          }
       });
  }

  /**
   * Variant of close_waybill that also sends delivery_date, between sp and waybill_id, and parses
   * close_waybill_vdResult as an Integer.
   */
  public Integer close_waybill_vd(final String su, final String sp, final Date delivery_date, final Integer waybill_id) throws Exception
  {

    return  (Integer) execute(
       new PMWIWcfMethod() {
         @Override
         public PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
         PMWExtendedSoapSerializationEnvelope __envelope = createEnvelope();



         SoapObject __soapReq = new SoapObject("http://tempuri.org/", "close_waybill_vd");

         __envelope.setOutputSoapObject(__soapReq);


         PropertyInfo __info = new PropertyInfo(); 
         __info.namespace = "http://tempuri.org/"; 
         __info.name = "su";
         __info.type = PropertyInfo.STRING_CLASS;
         __info.setValue((Object) (su != null ? su : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info);          
         
         PropertyInfo __info1 = new PropertyInfo(); 
         __info1.namespace = "http://tempuri.org/"; 
         __info1.name = "sp";
         __info1.type = PropertyInfo.STRING_CLASS;
         __info1.setValue((Object) (sp != null ? sp : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info1);          
         
         PropertyInfo __info2 = new PropertyInfo(); 
         __info2.namespace = "http://tempuri.org/"; 
         __info2.name = "delivery_date";
         __info2.type = PropertyInfo.STRING_CLASS;
         // Like begin_date in send_waybil_vd, the Date is passed to ksoap2 as it is.
         __info2.setValue((Object) delivery_date);
         __soapReq.addProperty(__info2);          
         
         PropertyInfo __info3 = new PropertyInfo(); 
         __info3.namespace = "http://tempuri.org/"; 
         __info3.name = "waybill_id";
         __info3.type = PropertyInfo.INTEGER_CLASS;
         __info3.setValue((Object) waybill_id);
         __soapReq.addProperty(__info3);          
         
         return __envelope; }

         @Override
         public Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
         {
           Object obj = ((SoapObject) __result).getProperty("close_waybill_vdResult");
           Integer __return = null;
           if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
             SoapPrimitive j = (SoapPrimitive) obj;
             // Same parsing as close_waybill: a non-numeric reply throws NumberFormatException out
             // of execute.
             __return = Integer.parseInt(j.toString());
           } else if (obj != null && obj instanceof Integer) {
             __return = (Integer) obj;
           } else {
             __return = null;
           }
           return __return;
         }
       }
      , "http://tempuri.org/close_waybill_vd");
  }

  /**
   * Background wrapper for close_waybill_vd.
   */
  public AsyncTask<Void, Void, PMWOperationResult<Integer>> close_waybill_vdAsync(final String su, final String sp, final Date delivery_date, final Integer waybill_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<Integer>() {
            @Override
            public Integer Func() throws Exception {
              return
                PMWWayBillsSoap.this.close_waybill_vd(su, sp, delivery_date, waybill_id);
          }
       });
  }

  /**
   * Sends su, sp and waybill_id under the ref_waybill action and returns ref_waybillResult parsed
   * as an Integer.
   */
  public Integer ref_waybill(final String su, final String sp, final Integer waybill_id) throws Exception
  {

    return  (Integer) execute(
       new PMWIWcfMethod() {
         @Override
         public PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
         PMWExtendedSoapSerializationEnvelope __envelope = createEnvelope();



         SoapObject __soapReq = new SoapObject("http://tempuri.org/", "ref_waybill");

         __envelope.setOutputSoapObject(__soapReq);


         PropertyInfo __info = new PropertyInfo(); 
         __info.namespace = "http://tempuri.org/"; 
         __info.name = "su";
         __info.type = PropertyInfo.STRING_CLASS;
         __info.setValue((Object) (su != null ? su : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info);          
         
         PropertyInfo __info1 = new PropertyInfo(); 
         __info1.namespace = "http://tempuri.org/"; 
         __info1.name = "sp";
         __info1.type = PropertyInfo.STRING_CLASS;
         __info1.setValue((Object) (sp != null ? sp : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info1);          
         
         PropertyInfo __info2 = new PropertyInfo(); 
         __info2.namespace = "http://tempuri.org/"; 
         __info2.name = "waybill_id";
         __info2.type = PropertyInfo.INTEGER_CLASS;
         __info2.setValue((Object) waybill_id);
         __soapReq.addProperty(__info2);          
         
         return __envelope; }

         @Override
         public Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
         {
           Object obj = ((SoapObject) __result).getProperty("ref_waybillResult");
           Integer __return = null;
           if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
             SoapPrimitive j = (SoapPrimitive) obj;
             // Parsing follows close_waybill: "0" gives 0, and non-numeric text throws.
             __return = Integer.parseInt(j.toString());
           } else if (obj != null && obj instanceof Integer) {
             __return = (Integer) obj;
           } else {
             __return = null;
           }
           return __return;
         }
       }
      , "http://tempuri.org/ref_waybill");
  }

  /**
   * Background wrapper for ref_waybill.
   */
  public AsyncTask<Void, Void, PMWOperationResult<Integer>> ref_waybillAsync(final String su, final String sp, final Integer waybill_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<Integer>() {
            @Override
            public Integer Func() throws Exception {
              return
                PMWWayBillsSoap.this.ref_waybill(su, sp, waybill_id);
          }
       });
  }

  /**
   * Like ref_waybill but with a comment string appended after waybill_id. A null comment is left
   * out of the request through NullSkip.
   */
  public Integer ref_waybill_vd(final String su, final String sp, final Integer waybill_id, final String comment) throws Exception
  {

    return  (Integer) execute(
       new PMWIWcfMethod() {
         @Override
         public PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
         PMWExtendedSoapSerializationEnvelope __envelope = createEnvelope();



         SoapObject __soapReq = new SoapObject("http://tempuri.org/", "ref_waybill_vd");

         __envelope.setOutputSoapObject(__soapReq);


         PropertyInfo __info = new PropertyInfo(); 
         __info.namespace = "http://tempuri.org/"; 
         __info.name = "su";
         __info.type = PropertyInfo.STRING_CLASS;
         __info.setValue((Object) (su != null ? su : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info);          
         
         PropertyInfo __info1 = new PropertyInfo(); 
         __info1.namespace = "http://tempuri.org/"; 
         __info1.name = "sp";
         __info1.type = PropertyInfo.STRING_CLASS;
         __info1.setValue((Object) (sp != null ? sp : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info1);          
         
         PropertyInfo __info2 = new PropertyInfo(); 
         __info2.namespace = "http://tempuri.org/"; 
         __info2.name = "waybill_id";
         __info2.type = PropertyInfo.INTEGER_CLASS;
         __info2.setValue((Object) waybill_id);
         __soapReq.addProperty(__info2);          
         
         PropertyInfo __info3 = new PropertyInfo(); 
         __info3.namespace = "http://tempuri.org/"; 
         __info3.name = "comment";
         __info3.type = PropertyInfo.STRING_CLASS;
         // The comment is the last element, so it follows waybill_id in the serialized request.
         __info3.setValue((Object) (comment != null ? comment : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info3);          
         
         return __envelope; }

         @Override
         public Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
         {
           // Converted the same way as ref_waybillResult.
           Object obj = ((SoapObject) __result).getProperty("ref_waybill_vdResult");
           Integer __return = null;
           if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
             SoapPrimitive j = (SoapPrimitive) obj;
             __return = Integer.parseInt(j.toString());
           } else if (obj != null && obj instanceof Integer) {
             __return = (Integer) obj;
           } else {
             __return = null;
           }
           return __return;
         }
       }
      , "http://tempuri.org/ref_waybill_vd");
  }

  /**
   * Background wrapper for ref_waybill_vd; it captures the comment along with the other three
   * arguments.
   */
  public AsyncTask<Void, Void, PMWOperationResult<Integer>> ref_waybill_vdAsync(final String su, final String sp, final Integer waybill_id, final String comment)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<Integer>() {
            @Override
            public Integer Func() throws Exception {
              return
                PMWWayBillsSoap.this.ref_waybill_vd(su, sp, waybill_id, comment);
          }
       });
  }

  /**
   * Same request shape as close_waybill under the del_waybill action, returning del_waybillResult
   * parsed as an Integer.
   */
  public Integer del_waybill(final String su, final String sp, final Integer waybill_id) throws Exception
  {

    return  (Integer) execute(
       new PMWIWcfMethod() {
         @Override
         public PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
         PMWExtendedSoapSerializationEnvelope __envelope = createEnvelope();



         SoapObject __soapReq = new SoapObject("http://tempuri.org/", "del_waybill");

         __envelope.setOutputSoapObject(__soapReq);


         PropertyInfo __info = new PropertyInfo(); 
         __info.namespace = "http://tempuri.org/"; 
         __info.name = "su";
         __info.type = PropertyInfo.STRING_CLASS;
         __info.setValue((Object) (su != null ? su : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info);          
         
         PropertyInfo __info1 = new PropertyInfo(); 
         __info1.namespace = "http://tempuri.org/"; 
         __info1.name = "sp";
         __info1.type = PropertyInfo.STRING_CLASS;
         __info1.setValue((Object) (sp != null ? sp : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info1);          
         
         PropertyInfo __info2 = new PropertyInfo(); 
         __info2.namespace = "http://tempuri.org/"; 
         __info2.name = "waybill_id";
         __info2.type = PropertyInfo.INTEGER_CLASS;
         __info2.setValue((Object) waybill_id);
         __soapReq.addProperty(__info2);          
         
         return __envelope; }

         @Override
         public Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
         {
           Object obj = ((SoapObject) __result).getProperty("del_waybillResult");
           Integer __return = null;
           if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
             SoapPrimitive j = (SoapPrimitive) obj;
             // Non-numeric reply text throws NumberFormatException here, like the other Integer
             // operations.
             __return = Integer.parseInt(j.toString());
           } else if (obj != null && obj instanceof Integer) {
             __return = (Integer) obj;
           } else {
             __return = null;
           }
           return __return;
         }
       }
      , "http://tempuri.org/del_waybill");
  }

  /**
   * Background wrapper for del_waybill.
   */
  public AsyncTask<Void, Void, PMWOperationResult<Integer>> del_waybillAsync(final String su, final String sp, final Integer waybill_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<Integer>() {
            @Override
            public Integer Func() throws Exception {
              return
                PMWWayBillsSoap.this.del_waybill(su, sp, waybill_id);
          }
       });
  }

  /**
   * Sends su, sp and waybill_id and returns confirm_waybillResult as a Boolean.
   */
  public Boolean confirm_waybill(final String su, final String sp, final Integer waybill_id) throws Exception
  {

    return  (Boolean) execute(
       new PMWIWcfMethod() {
         @Override
         public PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
         PMWExtendedSoapSerializationEnvelope __envelope = createEnvelope();



         SoapObject __soapReq = new SoapObject("http://tempuri.org/", "confirm_waybill");

         __envelope.setOutputSoapObject(__soapReq);


         PropertyInfo __info = new PropertyInfo(); 
         __info.namespace = "http://tempuri.org/"; 
         __info.name = "su";
         __info.type = PropertyInfo.STRING_CLASS;
         __info.setValue((Object) (su != null ? su : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info);          
         
         PropertyInfo __info1 = new PropertyInfo(); 
         __info1.namespace = "http://tempuri.org/"; 
         __info1.name = "sp";
         __info1.type = PropertyInfo.STRING_CLASS;
         __info1.setValue((Object) (sp != null ? sp : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info1);          
         
         PropertyInfo __info2 = new PropertyInfo(); 
         __info2.namespace = "http://tempuri.org/"; 
         __info2.name = "waybill_id";
         __info2.type = PropertyInfo.INTEGER_CLASS;
         __info2.setValue((Object) waybill_id);
         __soapReq.addProperty(__info2);          
         
         return __envelope; }

         @Override
         public Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
         {
           Object obj = ((SoapObject) __result).getProperty("confirm_waybillResult");
           Boolean __return = null;
           if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
             SoapPrimitive j = (SoapPrimitive) obj;
             // Only "true", ignoring case, yields TRUE; any other reply text yields FALSE rather
             // than an error.
             __return = new Boolean(j.toString());
           } else if (obj != null && obj instanceof Boolean) {
             __return = (Boolean) obj;
           } else {
             __return = null;
           }
           return __return;
         }
       }
      , "http://tempuri.org/confirm_waybill");
  }

  /**
   * Background wrapper for confirm_waybill.
   */
  public AsyncTask<Void, Void, PMWOperationResult<Boolean>> confirm_waybillAsync(final String su, final String sp, final Integer waybill_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<Boolean>() {
            @Override
            public Boolean Func() throws Exception {
              return
                PMWWayBillsSoap.this.confirm_waybill(su, sp, waybill_id);
          }
       });
  }

  /**
   * Same request shape as confirm_waybill under the reject_waybill action; the reply is read from
   * reject_waybillResult.
   */
  public Boolean reject_waybill(final String su, final String sp, final Integer waybill_id) throws Exception
  {

    return  (Boolean) execute(
       new PMWIWcfMethod() {
         @Override
         public PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
         PMWExtendedSoapSerializationEnvelope __envelope = createEnvelope();



         SoapObject __soapReq = new SoapObject("http://tempuri.org/", "reject_waybill");

         __envelope.setOutputSoapObject(__soapReq);


         PropertyInfo __info = new PropertyInfo(); 
         __info.namespace = "http://tempuri.org/"; 
         __info.name = "su";
         __info.type = PropertyInfo.STRING_CLASS;
         __info.setValue((Object) (su != null ? su : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info);          
         
         PropertyInfo __info1 = new PropertyInfo(); 
         __info1.namespace = "http://tempuri.org/"; 
         __info1.name = "sp";
         __info1.type = PropertyInfo.STRING_CLASS;
         __info1.setValue((Object) (sp != null ? sp : SoapPrimitive.NullSkip));
         __soapReq.addProperty(__info1);          
         
         PropertyInfo __info2 = new PropertyInfo(); 
         __info2.namespace = "http://tempuri.org/"; 
         __info2.name = "waybill_id";
         __info2.type = PropertyInfo.INTEGER_CLASS;
         __info2.setValue((Object) waybill_id);
         __soapReq.addProperty(__info2);          
         
         return __envelope; }

         @Override
         public Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result) throws Exception
         {
           Object obj = ((SoapObject) __result).getProperty("reject_waybillResult");
           Boolean __return = null;
           if (obj != null && obj.getClass().equals(SoapPrimitive.class)) {
             SoapPrimitive j = (SoapPrimitive) obj;
             // Same text-to-Boolean rule as confirm_waybill.
             __return = new Boolean(j.toString());
           } else if (obj != null && obj instanceof Boolean) {
             __return = (Boolean) obj;
           } else {
             __return = null;
           }
           return __return;
         }
       }
      , "http://tempuri.org/reject_waybill");
  }

  /**
   * Background wrapper for reject_waybill.
   */
  public AsyncTask<Void, Void, PMWOperationResult<Boolean>> reject_waybillAsync(final String su, final String sp, final Integer waybill_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<Boolean>() {
            @Override
            public Boolean Func() throws Exception {
              return
                PMWWayBillsSoap.this.reject_waybill(su, sp, waybill_id);
          }
       });
  }

  public String save_waybill_transporter(final String su, final String sp, final String waybill_id, final String car_number, final String driver_tin, final String chek_driver_tin, final String driver_name, final String trans_id, final String trans_txt, final String reception_info, final String receiver_info) throws Exception
  {
    return null;
  }

  /**
   * Runs save_waybill_transporter through executeAsync, so its return value or exception reaches
   * callback.Completed like the other Async methods.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> save_waybill_transporterAsync(final String su, final String sp, final String waybill_id, final String car_number, final String driver_tin, final String chek_driver_tin, final String driver_name, final String trans_id, final String trans_txt, final String reception_info, final String receiver_info)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.save_waybill_transporter(su, sp, waybill_id, car_number, driver_tin, chek_driver_tin, driver_name, trans_id, trans_txt, reception_info, receiver_info);
          }
       });
  }

  public String send_waybill_transporter(final String su, final String sp, final String waybill_id, final String begin_date) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for send_waybill_transporter; the listener gets Starting first and
   * Completed last.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> send_waybill_transporterAsync(final String su, final String sp, final String waybill_id, final String begin_date)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.send_waybill_transporter(su, sp, waybill_id, begin_date);
          }
       });
  }

  public String close_waybill_transporter(final String su, final String sp, final String waybill_id, final String reception_info, final String receiver_info, final String delivery_date) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for close_waybill_transporter, built the same way as the other Async
   * methods.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> close_waybill_transporterAsync(final String su, final String sp, final String waybill_id, final String reception_info, final String receiver_info, final String delivery_date)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.close_waybill_transporter(su, sp, waybill_id, reception_info, receiver_info, delivery_date);
          }
       });
  }

  public String save_invoice(final String su, final String sp, final String waybill_id, final String in_inv_id) throws Exception
  {
    return null;
  }

  /**
   * Runs save_invoice through executeAsync and delivers its outcome to the listener.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> save_invoiceAsync(final String su, final String sp, final String waybill_id, final String in_inv_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.save_invoice(su, sp, waybill_id, in_inv_id);
          }
       });
  }

  public String save_waybill_tamplate(final String su, final String sp, final String v_name, final String waybill) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for save_waybill_tamplate.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> save_waybill_tamplateAsync(final String su, final String sp, final String v_name, final String waybill)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.save_waybill_tamplate(su, sp, v_name, waybill);
          }
       });
  }

  public String get_waybill_tamplates(final String su, final String sp) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for get_waybill_tamplates.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_waybill_tamplatesAsync(final String su, final String sp)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_waybill_tamplates(su, sp);
          }
       });
  }

  public String get_c_waybill(final String su, final String sp, final String s_dt, final String e_dt) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for get_c_waybill; all four arguments are captured for the worker thread.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_c_waybillAsync(final String su, final String sp, final String s_dt, final String e_dt)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_c_waybill(su, sp, s_dt, e_dt);
          }
       });
  }

  public String get_waybill_tamplate(final String su, final String sp, final String id) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for get_waybill_tamplate.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_waybill_tamplateAsync(final String su, final String sp, final String id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_waybill_tamplate(su, sp, id);
          }
       });
  }

  public String delete_waybill_tamplate(final String su, final String sp, final String id) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for delete_waybill_tamplate.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> delete_waybill_tamplateAsync(final String su, final String sp, final String id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.delete_waybill_tamplate(su, sp, id);
          }
       });
  }

  public String save_bar_code(final String su, final String sp, final String bar_code, final String goods_name, final String unit_id, final String unit_txt, final String a_id) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for save_bar_code; the seven arguments are captured as finals for the
   * worker thread.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> save_bar_codeAsync(final String su, final String sp, final String bar_code, final String goods_name, final String unit_id, final String unit_txt, final String a_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.save_bar_code(su, sp, bar_code, goods_name, unit_id, unit_txt, a_id);
          }
       });
  }

  public String delete_bar_code(final String su, final String sp, final String bar_code) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for delete_bar_code.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> delete_bar_codeAsync(final String su, final String sp, final String bar_code)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.delete_bar_code(su, sp, bar_code);
          }
       });
  }

  public String get_bar_codes(final String su, final String sp, final String bar_code) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for get_bar_codes.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_bar_codesAsync(final String su, final String sp, final String bar_code)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_bar_codes(su, sp, bar_code);
          }
       });
  }

  public String save_car_numbers(final String su, final String sp, final String car_number) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for save_car_numbers.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> save_car_numbersAsync(final String su, final String sp, final String car_number)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.save_car_numbers(su, sp, car_number);
          }
       });
  }

  public String delete_car_numbers(final String su, final String sp, final String car_number) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for delete_car_numbers.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> delete_car_numbersAsync(final String su, final String sp, final String car_number)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.delete_car_numbers(su, sp, car_number);
          }
       });
  }

  public String get_car_numbers(final String su, final String sp) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for get_car_numbers.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_car_numbersAsync(final String su, final String sp)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_car_numbers(su, sp);
          }
       });
  }

  public String get_name_from_tin(final String su, final String sp, final String tin) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for get_name_from_tin.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_name_from_tinAsync(final String su, final String sp, final String tin)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_name_from_tin(su, sp, tin);
          }
       });
  }

  public String get_error_codes(final String su, final String sp) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for get_error_codes.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_error_codesAsync(final String su, final String sp)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_error_codes(su, sp);
          }
       });
  }

  public String get_tin_from_un_id(final String su, final String sp, final String un_id) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for get_tin_from_un_id.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_tin_from_un_idAsync(final String su, final String sp, final String un_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_tin_from_un_id(su, sp, un_id);
          }
       });
  }

  public String get_payer_type_from_un_id(final String su, final String sp, final String un_id) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for get_payer_type_from_un_id.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_payer_type_from_un_idAsync(final String su, final String sp, final String un_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_payer_type_from_un_id(su, sp, un_id);
          }
       });
  }

  public String is_vat_payer(final String su, final String sp, final String un_id) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for is_vat_payer.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> is_vat_payerAsync(final String su, final String sp, final String un_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.is_vat_payer(su, sp, un_id);
          }
       });
  }

  public String is_vat_payer_tin(final String su, final String sp, final String tin) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for is_vat_payer_tin.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> is_vat_payer_tinAsync(final String su, final String sp, final String tin)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.is_vat_payer_tin(su, sp, tin);
          }
       });
  }

  public String get_adjusted_waybills(final String su, final String sp, final String waybill_id) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for get_adjusted_waybills.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_adjusted_waybillsAsync(final String su, final String sp, final String waybill_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_adjusted_waybills(su, sp, waybill_id);
          }
       });
  }

  public String get_adjusted_waybill(final String su, final String sp, final String id) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for get_adjusted_waybill.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_adjusted_waybillAsync(final String su, final String sp, final String id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_adjusted_waybill(su, sp, id);
          }
       });
  }

  public String get_print_pdf(final String su, final String sp, final String waybill_id) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for get_print_pdf.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_print_pdfAsync(final String su, final String sp, final String waybill_id)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_print_pdf(su, sp, waybill_id);
          }
       });
  }

  public String get_waybill_goods_list(final String su, final String sp, final String itypes, final String buyer_tin, final String statuses, final String car_number, final String begin_date_s, final String begin_date_e, final String create_date_s, final String create_date_e, final String driver_tin, final String delivery_date_s, final String delivery_date_e, final String full_amount, final String waybill_number, final String close_date_s, final String close_date_e, final String s_user_ids, final String comment) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for get_waybill_goods_list; it passes all nineteen filter strings through
   * in declaration order.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_waybill_goods_listAsync(final String su, final String sp, final String itypes, final String buyer_tin, final String statuses, final String car_number, final String begin_date_s, final String begin_date_e, final String create_date_s, final String create_date_e, final String driver_tin, final String delivery_date_s, final String delivery_date_e, final String full_amount, final String waybill_number, final String close_date_s, final String close_date_e, final String s_user_ids, final String comment)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_waybill_goods_list(su, sp, itypes, buyer_tin, statuses, car_number, begin_date_s, begin_date_e, create_date_s, create_date_e, driver_tin, delivery_date_s, delivery_date_e, full_amount, waybill_number, close_date_s, close_date_e, s_user_ids, comment);
          }
       });
  }

  public String get_buyer_waybilll_goods_list(final String su, final String sp, final String itypes, final String seller_tin, final String statuses, final String car_number, final String begin_date_s, final String begin_date_e, final String create_date_s, final String create_date_e, final String driver_tin, final String delivery_date_s, final String delivery_date_e, final String full_amount, final String waybill_number, final String close_date_s, final String close_date_e, final String s_user_ids, final String comment) throws Exception
  {
    return null;
  }

  /**
   * Background wrapper for get_buyer_waybilll_goods_list; it passes the same filter list as the
   * seller variant, with seller_tin in place of buyer_tin.
   */
  public AsyncTask<Void, Void, PMWOperationResult<String>> get_buyer_waybilll_goods_listAsync(final String su, final String sp, final String itypes, final String seller_tin, final String statuses, final String car_number, final String begin_date_s, final String begin_date_e, final String create_date_s, final String create_date_e, final String driver_tin, final String delivery_date_s, final String delivery_date_e, final String full_amount, final String waybill_number, final String close_date_s, final String close_date_e, final String s_user_ids, final String comment)
  {
    return
      executeAsync(
          new PMWFunctions.IFunc<String>() {
            @Override
            public String Func() throws Exception {
              return
                PMWWayBillsSoap.this.get_buyer_waybilll_goods_list(su, sp, itypes, seller_tin, statuses, car_number, begin_date_s, begin_date_e, create_date_s, create_date_e, driver_tin, delivery_date_s, delivery_date_e, full_amount, waybill_number, close_date_s, close_date_e, s_user_ids, comment);
          }
       });
  }

  /**
   * The single blocking path every service call goes through. It builds a transport, gets the
   * request from wcfMethod, sends it, logs if asked, and then either throws the SOAP fault as an
   * Exception or lets wcfMethod turn the body into the result. Network, parse and conversion
   * errors all propagate to the caller.
   */
  protected Object execute(PMWIWcfMethod wcfMethod, String methodName) throws Exception
  {
    Object __retObj = null;
    // A new transport per call means two calls on different threads do not share connection state,
    // though they share this instance's fields.
    Transport __httpTransport = createTransport();
    // The debug flag must be set before the call so the transport records requestDump and
    // responseDump while it sends and receives.
    __httpTransport.debug = enableLogging;

    // The envelope is built before the try block, so an exception while building it skips sending
    // and logging altogether.
    PMWExtendedSoapSerializationEnvelope __envelope = wcfMethod.CreateSoapEnvelope();

    try
    {
      // The response is not taken from the return value; the transport parses it into
      // __envelope.bodyIn, which is read below.
      sendRequest(methodName, __envelope, __httpTransport);
    }
    finally{
      // Inside finally, the dumps are logged whether the call succeeded or threw, which is when
      // they are most useful. The original exception still propagates after logging.
      if (__httpTransport.debug) {
        // Either dump can be null, for example when the connection failed before a request or
        // response was recorded, and Log.i is called only with a non-null message.
        if (__httpTransport.requestDump != null) {
          Log.i("requestDump", __httpTransport.requestDump);
        }
        if (__httpTransport.responseDump != null) {
          Log.i("responseDump", __httpTransport.responseDump);
        }
      }
    }

    // bodyIn holds either the parsed reply body or a SoapFault when the server answered with a
    // fault.
    __retObj = __envelope.bodyIn;
    // A fault is checked before ProcessResult, so converters never see a fault object; their casts
    // to SoapObject would fail on one.
    if (__retObj instanceof SoapFault){
      SoapFault __fault = (SoapFault)__retObj;
      // The fault becomes a checked Exception whose message is only the fault string.
      throw convertToException(__fault, __envelope);
    }
    else{
      // Hands the body back to the same PMWIWcfMethod that built the request, so the result
      // property name and target type match the operation that was sent.
      return wcfMethod.ProcessResult(__envelope, __retObj);
    }

  }

  /**
   * Wraps any blocking operation in an Android AsyncTask and starts it at once. The caller gets
   * the running task, while the value or the error reaches callback.Completed on the main thread.
   * Exceptions never escape the task; they are returned inside PMWOperationResult.
   */
  protected <T> AsyncTask<Void, Void, PMWOperationResult<T>> executeAsync(final PMWFunctions.IFunc<T> func)
  {
    // AsyncTask requires execute() to be called from the main thread, so every ...Async method
    // must be called from there too.
    return (new AsyncTask<Void, Void, PMWOperationResult<T>>()
    {
      @Override
      protected void onPreExecute()
      {
        // Runs on the main thread before the background work starts; callback must be non-null
        // here, so the instance must have been built with a listener.
        callback.Starting();
      }

      @Override
      protected PMWOperationResult<T> doInBackground(Void... params)
      {
        // A new result object per run; exactly one of Result or Exception is set below, and the
        // other keeps its initial value.
        PMWOperationResult<T> result = new PMWOperationResult<T>();
        try
        {
          // Runs the blocking operation on AsyncTask's worker thread, which keeps network access
          // off the main thread.
          T t = func.Func();
          result.Result = t;
        }
        catch(Exception ex)
        {
          // The stack trace goes to standard error, and the exception is still handed to the
          // listener rather than rethrown, which would crash the worker thread.
          ex.printStackTrace();
          result.Exception = ex;
        }
        // The result is returned even after a failure, so Completed is called for success and
        // error alike.
        return result;
      }

      @Override
      protected void onPostExecute(PMWOperationResult<T> result)
      {
        // Called on the main thread with the outcome of doInBackground. It is not called if the
        // task is cancelled, in which case the listener sees Starting without Completed.
        callback.Completed(result);
      }
    }).execute();
  }


  /**
   * Keeps only the fault string as the message. The fault code and detail element are not copied,
   * so callers that need them must read the reply some other way.
   */
  Exception convertToException(SoapFault fault, PMWExtendedSoapSerializationEnvelope envelope)
  {
     return new Exception(fault.faultstring);
  }

    /**
     * Two-step contract for one operation: CreateSoapEnvelope is called once before sending, and
     * ProcessResult once after a non-fault reply, with that same envelope and its body. Each
     * operation supplies an anonymous implementation holding the request fields and the result
     * name.
     */
    interface PMWIWcfMethod
  {

    /**
     * Must return an envelope with its output SoapObject already set, because execute sends it
     * exactly as returned.
     */
    PMWExtendedSoapSerializationEnvelope CreateSoapEnvelope()
      throws Exception;

    /**
     * Receives bodyIn, never a SoapFault. The object it returns is cast by the public method to
     * that operation's declared return type.
     */
    Object ProcessResult(PMWExtendedSoapSerializationEnvelope __envelope, Object __result)
      throws Exception;

  }
}
