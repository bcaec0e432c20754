package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 
 * This Class will interact with Server and show ads. To show ad in the client,
 * call the method startAdLoad() after initialization of ad loader.
 * 
 * <pre>
 * AdLoader adl = new AdLoader(MIDlet midlet,String advertisementId, int width,
 * 					int height,AdListener listener,String AppStore,String WrapperName);
 * adl.startAdLoad();
 * </pre>
 * 
 * <pre>
 * This class will provide method
 * {@link AdListener#adsReceived(Vector)} method.
 * It will give call back to client code to show actual ad(Image ) in the 
 * side client application.
 * </pre>
 */
public final class AdLoader {

	// urls
	private String adsUrl = "http://api.adnetwork.example/Advertisement/1.1/GetAds";
	private String userAgentUrl = "http://api.adnetwork.example/Advertisement/1.1/GetUserAgent?model=";
	private String setUserAgentUrl ="http://api.adnetwork.example/Advertisement/1.1/SetUserAgent?model=";
	
	private int screenWidth = 240;
	private int screenHeight = 320;
	private Image adImage = null;
	private String adUrl = "";
	private String advertisement_Id = "";
	private String AppStore="other";
	private String wrapper="";
	private String showAt="";
	private String adFound="";
	private String BeaconURL="";
	public static String deviceUserAgent = "";
	private static String UserAgent="";
	
	private String adText; 
	private String deviceUserAgentKey="deviceuseragent";

	private static int userAgentAdCount = 0;
	private boolean requestFailed = false;
	private MIDlet midlet;
	private AdListener listener = null;
	private Thread adThread;
	private Thread uathread;

	public AdLoader(
			MIDlet midlet, 
			String advertisementId, 
			int width,
			int height, 
			AdListener listener,
			String AppStore,
			String WrapperName) {
		
		try {
			
			// setting parameters to globle veriable 
			this.midlet = midlet;
			this.advertisement_Id = advertisementId;
			this.screenWidth = width;
			this.screenHeight = height;
			this.listener = listener;
			this.AppStore=AppStore;
			this.wrapper =WrapperName;
			deviceUserAgent = urlEncode(deviceUserAgent);
			
			// fetch the user agent only for the first loader
			if (userAgentAdCount == 0) { 
				uathread = new UserAgentThread(this);
				uathread.start();

				try{
					uathread.join();
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				userAgentAdCount++;
				System.out.println("Count of getUserAgentInThread = "
							+ userAgentAdCount);
			}
				
		} catch (Exception ex) {
		}
	}

	/**
	 * It starts the ad load process. In short, This Method will call for the
	 * Application it will show the Ad, Get the image of Ad, Send back to
	 * client, in the form of vector.
	 */
	final public void startAdLoad() {
		adThread = new AdLoadThread(this);
		adThread.start();
	}

	private static String urlEncode(String string) {
		StringBuffer encoded = new StringBuffer();

		for (int i = 0; i < string.length(); i++) {
			char ch = string.charAt(i);

			switch (ch) {
			case ' ':
				encoded.append("%20");
				break;
			case '-':
				encoded.append("%2D");
				break;
			case ':':
				encoded.append("%3A");
				break;
			case '<':
				encoded.append("%3C");
				break;
			case '>':
				encoded.append("%3E");
				break;
			case '/':
				encoded.append("%2F");
				break;
			default:
				encoded.append(ch);
				break;
			}
		}
		return encoded.toString();
	}
	
	/*
	 * Gives Parameter value.
	 */
	private static String getJsonString(JsonParser jpObj, String param) {
		String result="";
		try {
			result=jpObj.getString(param);
		} catch (JsonException e) {
			result="";
			e.printStackTrace();
		}
		return result;
	}

	final private Image loadImage(String url) {
		Image img = null;		
		System.out.println("10 "+url); 
		try {
			byte data[] = download(url);
			System.out.println("11"+data.toString());
			if(data[0] == 0xFF && data[1] == 0xD8)
			{
				System.out.println("Image Length valid ");
				
			}

			System.out.println("12 1");
			
			 img = Image.createImage(data, 0, data.length);		
			System.out.println("12");
		} catch (Exception ex) {            
			System.out.println(ex.toString());
		}
		System.out.println("13");
		return img;
	}
	public final void openUrl(String adurl) {
		try {			
			midlet.platformRequest(adurl);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	// fetches add from server by sending parameters.
	final private byte[] postAdRequest(String url) {

		HttpConnection conn = null;
		DataInputStream is = null;
		OutputStream os = null;
		byte postresponse[] = null;
		
		try {
			try {
				conn = (HttpConnection) Connector.open(url);
			} catch (IOException e) {
				// a failed open leaves conn null
			} catch (Exception e) {
			}

			if (conn != null) {
			
				conn.setRequestMethod(HttpConnection.POST);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				// post parameters for getting ads
				os = conn.openOutputStream();
				StringBuffer postparam = new StringBuffer();
				postparam.append("aid=" + advertisement_Id);
				postparam.append("&width=" + screenWidth);
				postparam.append("&height=" + screenHeight);
				postparam.append("&ua=" + deviceUserAgent);
				postparam.append("&AppStore=" + AppStore);
				postparam.append("&wrapper=" + wrapper);
				System.out.println(postparam.toString());
				os.write(postparam.toString().getBytes());				
				
				int resCode = conn.getResponseCode();		
				if (resCode == HttpConnection.HTTP_OK) {
					is = conn.openDataInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int ch;
					while ((ch = is.read()) != -1) {
						bos.write(ch);
					}
					postresponse = bos.toByteArray();
					bos.close();
				} else {	
					return null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null)
					os.close();
				if (is != null)
					is.close();
				if (conn != null)
					conn.close();
				System.gc();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return postresponse;
	}

	// get request that downloads data from URL	
	final private static byte[] download(String url) {
		HttpConnection conn = null;
		DataInputStream is = null;
		byte response[] = null;

		try {
			try {
				conn = (HttpConnection) Connector.open(url);
			} catch (IOException e) {
				// a failed open leaves conn null
			} catch (Exception e) {
			}

			if (conn != null) {
				conn.setRequestMethod(HttpConnection.GET);
				conn.setRequestProperty("User-Agent", UserAgent);			

				int resCode = conn.getResponseCode();
				// handling redirection..
				int redirectCount = 0;
				while (redirectCount < 5
						&& (resCode == 307 || resCode == 302 || resCode == 301)) {
					String location = conn.getHeaderField("location");
					conn.close();
					System.gc();

					conn = (HttpConnection) Connector.open(location);
					conn.setRequestMethod(HttpConnection.GET);
					conn.setRequestProperty("User-Agent", UserAgent);
					
					resCode = conn.getResponseCode();
					redirectCount++;
				}
			
				if (resCode == HttpConnection.HTTP_OK) {
					is = conn.openDataInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					int ch;
					while ((ch = is.read()) != -1) {
						bos.write(ch);
					}
					response = bos.toByteArray();
					bos.close();
				} else {	
					return null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (conn != null)
					conn.close();
				System.gc();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return response;
	}

	/*
	 *<p>
	 * This method will use the postAdRequest(Service Url) method to fetch Ad.
	 * It will get the ad parameters from the POST response.
	 * If request get any proper ad,It receives the ad parameter i.e image , url
	 * and add this to Vector, send to the listener. 
	 * </p>
	 */
	static void requestAds(AdLoader currInstance) {
				
		byte[] data ;
		String json = null;
		Vector ads = new Vector();
		JsonParser jpObj=null;
		
		try {	
			if ((data = currInstance.postAdRequest(currInstance.adsUrl)) != null) 
				json = new String(data);

			if (json != null && (json.startsWith("{") && json.length() > 2)) {
				System.out.println("Json  new = " + json);
				currInstance.BeaconURL="";
				try {
					 jpObj=new JsonParser(json);

					// Get values from json response....
					currInstance.adUrl = getJsonString(jpObj, "url");
					String adImgFullUrl = getJsonString(jpObj, "image");
					getJsonString(jpObj, "type");
					currInstance.adText = getJsonString(jpObj, "text");
					currInstance.showAt = getJsonString(jpObj, "ShowAt");
					currInstance.adFound = getJsonString(jpObj, "isAdFound");
					currInstance.BeaconURL= getJsonString(jpObj,"BeaconURL");				
					currInstance.adImage = currInstance.loadImage(adImgFullUrl);
										
					// hit the beacon url and fetch the ad url for full screen ads
					if( currInstance.adImage != null)
					{
						if(!currInstance.BeaconURL.equalsIgnoreCase("false") && !currInstance.BeaconURL.equalsIgnoreCase(""))
						{
							parseBeaconData(currInstance.BeaconURL);
						}
						if(currInstance.showAt.equalsIgnoreCase("full"))
							download(currInstance.adUrl);
					
					}
					
					
				} catch (JsonException e) {
					System.out.println("Json Parser Ex");
					e.printStackTrace();
				}catch (Exception e) {	
					System.out.println("Json Parser Ex");
					e.printStackTrace();
				}	
				System.out.println("Json Parser"+ " end");
				
				// collect the ad data for the listener
				if(currInstance.adFound.equalsIgnoreCase("true"))
				{
					ads.addElement(currInstance.adImage);
					ads.addElement(currInstance.adUrl);
					ads.addElement(currInstance.BeaconURL);
					ads.addElement(currInstance.adText);
				}
			}
		} catch (Exception ex) {
			currInstance.listener.adsReceivedError(-1);
			return;
		}
  		currInstance.listener.adsReceived(ads);
	
	}
	
	private static void parseBeaconData(String url){
		try {
			System.out.println("parseBeaconData = "+url);
			byte[] response = download(url);		
			String temp = new String(response);
			System.out.println("Becon Resposce = "+ temp);
		}
		catch (Exception e) {	
			e.printStackTrace();
		}
	}

	static void fetchUserAgent(AdLoader currInstance) {
		try {
			
			String returnedUserAgent = "";
			String storedUserAgent;
			byte[] data;
			if( (storedUserAgent = SettingsStore.read(currInstance.deviceUserAgentKey)).equalsIgnoreCase("")){
				String getUA_URL = currInstance.userAgentUrl
				+ urlEncode(System.getProperty("microedition.platform"));

				if ((data = download(getUA_URL)) != null) {
					returnedUserAgent = new String(data);

				} else {	
					currInstance.requestFailed = true;
				}

				if (!(returnedUserAgent.equalsIgnoreCase("false")) && !returnedUserAgent.equalsIgnoreCase("")) {										
					deviceUserAgent = returnedUserAgent;
					UserAgent = returnedUserAgent;					
					deviceUserAgent = urlEncode(deviceUserAgent);
					SettingsStore.write(currInstance.deviceUserAgentKey,returnedUserAgent);										
				} 				
				else {
					
					if (!currInstance.requestFailed) {
						
						String setUA_url = currInstance.setUserAgentUrl
								+ urlEncode(System.getProperty("microedition.platform"));
						System.out.println("UA SET UA"
								+ urlEncode(System.getProperty("microedition.platform")));
						try {
							currInstance.midlet.platformRequest(setUA_url);
						} catch (ConnectionNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
			}
			else {
				UserAgent = storedUserAgent;
				deviceUserAgent = urlEncode(storedUserAgent);
			}
		} catch (Exception ex) {
			
		}
	}
	
}
