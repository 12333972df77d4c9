/*
 * Sends form-encoded HTTP POST requests through Apache HttpClient and turns the responses into
 * JSON objects, raw strings or DOM documents, plus a static GET helper that parses a URL's body as
 * JSON. A constructor builds the POST and its body from either parallel name/value lists or a map.
 * After that, getJSONObject, getJSONObjectNew or getXmlDocument executes it. The JSON paths share
 * state: makeJsonString reads the body into the JSONstring field and makeJsonObject parses that
 * field into the jsonObject field, so each call overwrites the last result. JSON responses are
 * decoded as UTF-8 whatever charset encoded the request.
 */
package kr.co.d2.jitong.wifi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * json파서 입니다.
 * 
 *
 */
public class JsonParser {

    private static final String TAG = "JsonParser";
    /**
     * Appended after every line read, so a rebuilt body ends with "\n" and CR LF line ends come
     * back as plain "\n".
     */
    private static String NEWLINE = "\n";
    /**
     * Built once per instance by a constructor and executed by each fetch method; its body is set
     * by setEntityToPostRequest or nvpsAdd.
     */
    HttpPost postRequest;
    private DefaultHttpClient httpClient;
    /**
     * Form pairs for the request body; later changes to this list reach the request only when
     * setEntityToPostRequest builds a new entity from it.
     */
    private List<NameValuePair> nvps;
    HttpGet getRequest;
    /**
     * Encoding for the request body and for keys in getNvps; responses are not decoded with it.
     */
    private String charset;
    /**
     * Last response body read by makeJsonString; starts empty and keeps its previous value when a
     * read fails.
     */
    private String JSONstring = "";
    /**
     * Last result of makeJsonObject, set to null after a parse failure.
     */
    private JSONObject jsonObject;

    @SuppressLint("NewApi")
    public JsonParser(String url, ArrayList<String> col, ArrayList<Object> value) throws UnsupportedEncodingException {
        // On SDK levels above 9 the calling thread's StrictMode policy becomes permitAll, so the
        // blocking network calls this object later makes on that thread, the main thread included,
        // are not rejected.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        httpClient = new DefaultHttpClient();
        postRequest = new HttpPost(url);
        nvps = new ArrayList<NameValuePair>();
        charset = "UTF-8";
        // nvpsAdd both fills nvps and sets the entity, so this constructor needs no
        // setEntityToPostRequest call.
        nvpsAdd(col, value);

    }

    /**
     * Use this Construcor.
     * <p>
     * 
     * nvps 리퀘스트 nvps 형식을 결정합니다.
     * 
     * @param url
     *            the url post 시킬 값들을
     * @param requestMap
     *            the request scheme key/value mapping scheme request values .
     *            ex)requestMap.put("key","value");
     * @param charset
     *            EUC-KR, MS949, UTF-8 ..
     */
    @SuppressLint("NewApi")
    public JsonParser(String url, HashMap<String, String> requestMap, String charset) {
        Log.i(TAG, "JsonParser() start!!!!url=" + url);
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        httpClient = new DefaultHttpClient();
        postRequest = new HttpPost(url);
        nvps = new ArrayList<NameValuePair>();
        // The charset must be stored before getNvps runs, because getNvps encodes each key with
        // it.
        this.charset = charset;

        Log.v(TAG, "JsonParser() get nvps babe~~ ");
        this.nvps = getNvps(requestMap);
        Log.v(TAG, "JsonParser() set enttity for postRequest bebe~~ ");
        // The entity is built from the finished nvps list; the request has no body until this
        // runs.
        setEntityToPostRequest();
    }

    /**
     * Use this Construcor.
     * <p>
     * nvps 리퀘스트 nvps 형식을 결정합니다.
     * 
     * @param url
     *            the url post 시킬 값들을
     * @param requestMap
     *            the request scheme key/value mapping scheme request values ex)
     *            requestMap.put("key","value");
     */
    public JsonParser(String url, HashMap<String, String> requestMap) {
        // Same as the map constructor with the request body and keys encoded as UTF-8.
        this(url, requestMap, "UTF-8");
    }

    public void setEntityToPostRequest() {
        Log.i(TAG, "postRequestWidthEntity() start!!! entity : " + nvps + " | encording charset : " + charset);
        try {
            // On an unsupported charset the exception is only logged and the request keeps
            // whatever entity it had, none on a fresh instance.
            postRequest.setEntity(new UrlEncodedFormEntity(this.nvps, this.charset));
        } catch (UnsupportedEncodingException e) {
            Log.d(TAG, "postRequestWidthEntity() error!!! UnsupportedEncodingException : " +
                    e.getMessage());
        }
    }

    /**
     * 문서값
     * <p>
     * xml파싱 할때 노드 네임입력하면 문서에서 추출.
     * 
     * @param node
     *            xml의 문서
     * @param nodeName
     *            노드이름
     */
    public String getValue(Node node, String nodeName) {

        // Returns the value of the first child node of the first descendant element named
        // nodeName, searching the whole subtree. Example: for <ap><ssid>Cafe</ssid></ap>,
        // getValue(ap, "ssid") gives "Cafe"; a non-element node, a missing tag or an empty tag
        // such as <ssid/> gives null.
        if (node.getNodeType() == Node.ELEMENT_NODE) {

            Element elmnt = (Element) node;
            // item(0) is null when no such descendant exists.
            Element nmElmnt = (Element) elmnt.getElementsByTagName(nodeName).item(0);
            if (nmElmnt == null) return null;
            NodeList nm = nmElmnt.getChildNodes();
            // 엘리멘트가 아이템을 가지고있는 여부
            if (nm.item(0) != null) {
                // If that first child is itself an element, getNodeValue gives null rather than
                // its text.
                return nm.item(0).getNodeValue();
            }
        }
        return null;
    }

    /**
     * xml 문서를 가져옴
     * <p>
     * xml 리스폰값을 가져와서 리턴
     * <p>
     * 
     * @return xml형식의 값
     */
    public Document getXmlDocument() {
        try {
            // Runs the POST built by the constructor; transport and parse errors are caught below
            // and turn into a null result.
            HttpResponse httpResponse = httpClient.execute(postRequest);
            httpResponse.getEntity();
            // A non-200 status throws a RuntimeException that none of the catches below handle, so
            // it reaches the caller instead of a null return.
            if (httpResponse.getStatusLine().getStatusCode() != 200) { throw new RuntimeException("Failed : HTTP error code : " +
                    httpResponse.getStatusLine().getStatusCode()); }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // refuse external entities in the server response where the parser supports it
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException unsupported) {
                // When the parser rejects these features, parsing still goes ahead with its
                // defaults.
                Log.d(TAG, "getXmlDocument() entity features unsupported : " + unsupported.getMessage());
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The parser reads the stream as XML bytes, so the encoding comes from the document
            // itself, not from the charset field.
            Document doc = db.parse((httpResponse.getEntity().getContent()));
            // normalize merges adjacent text nodes, so the first child that getValue reads holds
            // an element's whole text.
            doc.getDocumentElement().normalize();
            return doc;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (ParserConfigurationException p) {
            p.printStackTrace();
        }
        catch (IllegalStateException is) {
            is.printStackTrace();
        }
        catch (SAXException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * key/value 값을 nvps변수로 변환
     * <p>
     * tkey/value case 값을 NameValuePairs 값으로
     * <p>
     * 
     * @param requestMap
     *            the request scheme key/value mapping scheme request values ex)
     *            requestMap.put("key","value");
     */
    private List<NameValuePair> getNvps(HashMap<String, String> requestMap) {
        // Pair order follows the HashMap's key iteration, which is unspecified, so form fields may
        // not come out in insertion order.
        List<NameValuePair> results = new ArrayList<NameValuePair>();

        Iterator<String> requestKeysItor = requestMap.keySet().iterator();
        while (requestKeysItor.hasNext()) {
            String name = requestKeysItor.next();
            String value = requestMap.get(name);
            try {
                // Only the key goes through URLEncoder with the charset field; the value is added
                // as given. If the charset is unsupported, that pair is left out and only a log
                // line remains.
                BasicNameValuePair bnvp = new BasicNameValuePair(URLEncoder.encode(name, this.charset), value);
                Log.d(TAG, "getNvps() add itme fair !!!" + name + "|" + value);
                Log.d(TAG, "getNvps()bnvpr !!!" + bnvp);
                results.add(bnvp);
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "UnsupportedEncodingException !!!" + e.getMessage());
            }
        }
        return results;
    }

    public JSONObject getJSONObject(Context ctx) {
        Log.i(TAG, "getJsonObject(ctx)   start!!!");
        try {

            // Unlike getJSONObject(), this path does not check the status code, so any response
            // body is read and parsed.
            HttpResponse httpResponse = this.httpClient.execute(postRequest); // post
                                                                              // 형식의
                                                                              // Request에
                                                                              // 대한
                                                                              // Response
            Log.i(TAG, "getJsonObject(ctx)  httpResponse getEntity() : " +
                    httpResponse.getEntity());

            // JSON 정의
            BufferedReader bufferReader = getBufferedReader(httpResponse.getEntity().getContent());// 인코딩

            // 처리

            makeJsonString(bufferReader);// JSON 값 String 형으로 가져오기
        } catch (ClientProtocolException e) {
            // Network errors are only logged; execution falls through to parse whatever JSONstring
            // already holds, an empty string on a fresh instance, which fails to parse and yields
            // null.
            Log.d(TAG, "getJSONObject() httpResponse  ClientProtocolException !!! " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "getJSONObject() httpResponse  IOException !!! " + e.getMessage());
            e.printStackTrace();
        }
        return makeJsonObject(JSONstring);
    }

    /**
     * json형식으로 받은 리스폰값을 객채로 만듬.
     * <p>
     * json 리퀘스트 전송후 객채로 만듬
     * <p>
     * 
     * @return json사용할수있게 객채로만들어 리턴함.
     * @throws IOException
     */
    public JSONObject getJSONObject() throws ClientProtocolException, IOException {
        Log.i(TAG, "getJsonObject() start!!!");

        // Transport errors propagate as the declared exceptions, a non-200 status throws a
        // RuntimeException, and a body that is not one JSON object yields null from
        // makeJsonObject.
        HttpResponse httpResponse = this.httpClient.execute(postRequest);
        Log.i(TAG, "httpResponse : " + httpResponse);
        if (httpResponse.getStatusLine().getStatusCode() != 200) {
            Log.i(TAG, "getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
            throw new RuntimeException("Failed : HTTP error code : " + httpResponse.getStatusLine().getStatusCode());
        }

        Log.i(TAG, "getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
        // JSON 정의
        BufferedReader bufferReader = getBufferedReader(httpResponse.getEntity().getContent());

        // JSON String으로 값 가져오기
        makeJsonString(bufferReader);
        Log.v(TAG, "getJSONObject string " + JSONstring);
        return makeJsonObject(JSONstring);
    }

    /**
     * Same request and status check as getJSONObject(), but it returns the body text, with each
     * line followed by "\n", instead of parsing it; the jsonObject field is left unchanged.
     */
    public String getJSONObjectNew() throws ClientProtocolException, IOException {
        Log.i(TAG, "getJsonObject() start!!!");

        HttpResponse httpResponse = this.httpClient.execute(postRequest);
        Log.i(TAG, "httpResponse : " + httpResponse);
        if (httpResponse.getStatusLine().getStatusCode() != 200) {
            Log.i(TAG, "getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
            throw new RuntimeException("Failed : HTTP error code : " + httpResponse.getStatusLine().getStatusCode());
        }

        Log.i(TAG, "getStatusCode() " + httpResponse.getStatusLine().getStatusCode());
        // JSON 정의
        BufferedReader bufferReader = getBufferedReader(httpResponse.getEntity().getContent());

        // JSON String으로 값 가져오기
        makeJsonString(bufferReader);

        return JSONstring;
    }

    /**
     * get configured bufferedReader
     * 
     * @param is
     * @return UTF-8 reader, or null if the encoding is unsupported
     */
    private BufferedReader getBufferedReader(InputStream is) {
        // Decodes as UTF-8 regardless of the charset field; every Java platform must support
        // UTF-8, so the catch branch is not expected to run.
        BufferedReader bufferReader = null;
        try {
            bufferReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            Log.d("getBufferedReader()", "UnsupportedEncodingException !!" +
                    e.toString());
            Log.e("getBufferedReader()", "return : null");
        }
        return bufferReader;
    }

    /**
     * json형식으로 받은 값이 포멧을 갖춘 string인지 체크.
     * <p>
     * 리스폰 형식의변수 bufferReader변수 를 결과물 xml로 변환
     * <p>
     */
    private void makeJsonString(BufferedReader bufferReader) {
        Log.i("makeJsonString()", "start");
        StringBuilder sb = new StringBuilder();

        try {
            String line;
            // readLine drops each line terminator and NEWLINE is put back, so a body "{"a":1}\r\n"
            // is stored as "{"a":1}\n".
            while ((line = bufferReader.readLine()) != null) {
                sb.append(line + NEWLINE);
            }
            // The field is assigned only after the whole stream is read, so an IOException
            // mid-read leaves the previous body in place.
            JSONstring = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.e("makeJsonString", "JSONstring : " + JSONstring);
    }

    /**
     * json형식의 값을 리스폰해옴.
     * <p>
     * 저장된 javascript 변수를 json객채로 변환
     * <p>
     */
    public JSONObject makeJsonObject(String jsonString) {
        Log.i("makeJsonObject()", "start");

        try {
            // new JSONObject throws for anything that is not one JSON object, such as an empty
            // string or a top-level array, and the field is then set to null.
            JSONObject jsonObject = new JSONObject(jsonString);
            this.jsonObject = jsonObject;
        } catch (JSONException e) {
            this.jsonObject = null;
            Log.d("makeJsonObject()", "jsonObject : " + this.jsonObject + e.toString());
            Log.e("makeJsonObject()", "jsonObject : excepted null? :" + this.jsonObject);
        }
        // Returns null when parsing fails.
        return this.jsonObject;
    }

    /**
     * private
     * UTF-8로 기본 구분
     * 
     * @param col
     *            - 컬럼명
     * @param value
     *            - 컬럼값
     * 
     * */
    private void nvpsAdd(ArrayList<String> col, ArrayList<Object> value) throws UnsupportedEncodingException {
        // value must have at least col.size() entries; each is sent as its string form.
        for (int i = 0; i < col.size(); i++) {
            // Null entries are replaced by "" in the caller's own list, so the caller sees the
            // change; without this, String.valueOf would send the text "null". Example: col [id,
            // age] with value [kim, null] gives id=kim&age=.
            if (value.get(i) == null) {
                value.set(i, "");
            }
            // Names and values go in raw; UrlEncodedFormEntity encodes them once.
            this.nvps.add(new BasicNameValuePair(col.get(i), String.valueOf(value.get(i))));
        }
        // The body uses UTF-8 directly here, not the charset field.
        postRequest.setEntity(new UrlEncodedFormEntity(this.nvps, "UTF-8"));
    }

    /**
     * Static and independent of any instance: sends a GET to url with a new client, reads the body
     * as UTF-8 and parses it as a JSON object. Each stage catches its own errors, so any failure
     * ends in a null return rather than an exception, and the status code is not checked.
     */
    public static JSONObject getJSONfromURL(String url) {

        new Handler(Looper.getMainLooper());
        // initialize
        InputStream is = null;
        String result = "";
        JSONObject jArray = null;
        // Applies the same StrictMode relaxation as the constructors, since this static method
        // does not go through them.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // http get
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpGet httppost = new HttpGet(url);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        } catch (Exception e) {
            // On failure, is stays null; the read stage then throws on it and logs that, result
            // stays "", and parsing returns null.
            Log.e("log_tag", "Error in http connection " + e.toString());
        }

        // convert response to string
        try {
            // The 8 passed here is the reader's buffer size in chars.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);

            StringBuilder sb = new StringBuilder();

            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line +
                        "\n");
            }
            is.close();
            result = sb.toString();
            Util.LogD("Json", "url=" + url);
            Util.LogD("Json", "result=" + sb.toString());
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        }
        // try parse the string to a JSON object
        try {
            // A body of "{}\n" parses to an empty object; an empty or non-object body leaves
            // jArray null.
            jArray = new JSONObject(result);

        } catch (JSONException e) {
            Log.e("log_tag", "Error parsing data " + e.toString());
        }

        return jArray;
    }
}
