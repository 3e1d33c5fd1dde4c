/*
 * Carries the client's HTTP traffic: a sync session posted to the sync host, plus two standalone
 * fetches, one for a mobile lookup and one for an upgrade check. A session must run open, then
 * send, then receive; these share the connection and stream fields, and receive closes everything
 * in its finally block. When AppConfig.useCmwap is set, requests go to a fixed gateway address and
 * carry the real host in an X-Online-Host header. Session methods fail with CodedException; the
 * two fetches return net_error instead.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.solriLin.AppConfig;

public final class HttpTransport {
	private HttpConnection connection = null;
	private DataInputStream input = null;
	private DataOutputStream output = null;
	private String wapHeader = ";WapGatewayIP=10.0.0.172;WapGatewayPort=9201;WapGatewayAPN=cmwap;WapSourceIP=127.0.0.1;WapSourcePort=8205";
	private String baseUrl = "http://" + AppConfig.syncHost + "/client_index.php";
	private String host    = AppConfig.syncHost;
	private StringBuffer responseBuffer;
	private int responseCode;
	
	/**
	 * Only the output stream is opened here; the request goes out later, when receive asks for the
	 * response code.
	 */
	public final String open() {
		String wapgw = "client_index.php";
		try {
			if (!AppConfig.useCmwap) {
				// Clearing wapHeader first leaves the appended suffix empty, so the direct URL is
				// baseUrl alone, and the field stays empty for later calls.
				wapHeader = "";
				connection = (HttpConnection)Connector.open(baseUrl + wapHeader , Connector.READ_WRITE);
			} else {
				// The true argument asks the connection to throw timeout exceptions.
				connection = (HttpConnection)Connector.open("http://10.0.0.172:80/"+wapgw, Connector.READ_WRITE, true);
				connection.setRequestProperty("X-Online-Host",	host);
				connection.setRequestProperty("Accept", "*/*");
			}
			ConsoleLog.log("url="+connection.getURL());
			DebugLog.getInstance().log("hconOpen() url:" + baseUrl);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type","application/vnd.syncml+wbxml");
			connection.setRequestProperty("Connection","Keep-Alive");
			output = connection.openDataOutputStream();
			return "open OK";
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			// SecurityException maps to code 103 and every other failure to 109; the cause itself
			// is only printed.
			throw new CodedException(109, "hconOpen error");
		} catch (SecurityException se) {
			DebugLog.getInstance().log("hconOpen: SecurityException");
			se.printStackTrace();
			throw new CodedException(103, "hconOpen error");
		} catch (Exception e) {
			DebugLog.getInstance().log("hconOpen: Exception");
			e.printStackTrace();
			throw new CodedException(109, "hconOpen error");
		}
	}
	
	public final String send(String xmlStr) {
		try {
			// The body is UTF-8 encoded and written to the stream that open created; before open,
			// output is null and the resulting exception becomes code 109.
			byte[] dataArray = xmlStr.getBytes("UTF-8");			
			output.write(dataArray);			
			return "";
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			throw new CodedException(109, "sendData error");
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodedException(109, "sendData error");
		}
	}
	
	public final String receive() {			
		responseBuffer = null;
		responseBuffer = new StringBuffer();
		try {
			// Any status other than 200 becomes an IOException and therefore code 109.
			responseCode = connection.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP response code: " + responseCode);
			}
			input = new DataInputStream(connection.openInputStream());
			int ch;
			// With a known length, reading stops at end of stream or once more than len characters
			// are appended; without a length it reads to end of stream.
			long len = connection.getLength();
			if (len > 0) {
				int actual = 0;
				while ((ch = input.read()) != -1) {
					// The pause check runs before each byte is stored; its code 110 passes both
					// catch blocks, and finally still closes the connection.
					if (SyncController.engine.isPaused()) {
						throw new CodedException(110, "client cancel");	
					}
					// Each byte becomes one char with a value from 0 to 255, with no charset
					// decoding.
					responseBuffer.append((char) ch);
					++actual;
					if (actual > len) break;
				}			
			} else {
				while ((ch = input.read()) != -1) {
					if (SyncController.engine.isPaused()) {
						throw new CodedException(110, "client cancel");	
					}
					responseBuffer.append((char) ch);
				}
			}					
			return responseBuffer.toString();	
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
			throw new CodedException(109, "recvData error");
		} catch (IOException e) {
			e.printStackTrace();
			throw new CodedException(109, "recvData error");
		} finally {
			// Runs on success and on every exception, so a new session needs open again.
			closeConnection();
		}
	}
	
	
	/**
	 * Closes input, output and then the connection, nulling each so that a second call skips it;
	 * an IOException stops the sequence and becomes code 109.
	 */
	public final void closeConnection() {
		try {
			if ((input != null)) {
				input.close();
				input = null;
			}
			if ((output != null)) {
				output.close();
				output = null;
			}
			if ((connection != null)) {
				connection.close();
				connection = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new CodedException(109, "hconClose error");
		}
	}
	
	/**
	 * Same as closeConnection but leaves the connection itself open.
	 */
	public final void closeStreams() {
		try {
			if ((input != null)) {
				input.close();
				input = null;
			}
			if ((output != null)) {
				output.close();
				output = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new CodedException(109, "hconClose error");
		}
	}
	
	public final String fetchMobileUrl() {
		String wapgw = AppConfig.mobileHost;		
		// In normal mode the seed and from query values are fixed; test mode replaces the whole
		// query with a stored or default mobile value.
		String url_extend = AppConfig.mobilePath+"?seed=1234&from="+AppConfig.fromId;
		//测试解析手机号码
		if(AppConfig.testMode==1)
		{
			String mobile = "13800000000";
			String mobileBuffer;
			ConfigStore cs=new ConfigStore();
			// A null or empty stored label falls back to the default number.
			if(null==(mobileBuffer=cs.getLabel())||"".equals(mobileBuffer))
			{
				mobileBuffer = mobile;
			}					
			url_extend = AppConfig.mobilePath+"?mobile="+mobileBuffer+"&token=TESTTOKEN";
			DebugLog.getInstance().log("url_extend:"+url_extend);
		}
		StringBuffer cacheBuffer = new StringBuffer();
		try {
			if (!AppConfig.useCmwap) {
				wapHeader = "";
				System.out.println("http://" + wapgw + url_extend + wapHeader);
				connection = (HttpConnection) Connector.open("http://" + wapgw
						+ url_extend + wapHeader, Connector.READ_WRITE);
				connection.setRequestProperty("Accept","*/*");
			} else {
				connection = (HttpConnection) Connector.open("http://10.0.0.172:80" + url_extend, Connector.READ,
						true);
				connection.setRequestProperty("X-Online-Host",
						wapgw);
				connection.setRequestProperty("Accept", "*/*");
			}
			// No method is set, so the default GET is used; asking for the response code sends the
			// request.
			responseCode = connection.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new IOException(
						"HTTP response code: "
								+ responseCode);
			}
			input = new DataInputStream(connection
					.openInputStream());
			int ch;
			long len = connection.getLength();
			if (len > 0) {
				int actual = 0;
				while ((ch = input.read()) != -1) {
					cacheBuffer.append((char) ch);
					++actual;
					if (actual > len)
						break;
				}
			} else {
				while ((ch = input.read()) != -1) {
					cacheBuffer.append((char) ch);
				}
			}
			return cacheBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, a non-200 status included, returns the literal net_error, so callers
			// must compare against it.
			return "net_error";
		} finally {
			// Errors while closing are only printed.
			try {
				if (input != null) {
					input.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public final String checkUpgrade() {
		String wapgw = AppConfig.upgradeHost;
		String url_extend = "/wap/upgrade/index.php?client_id="+AppConfig.clientId+"&client_ver="
							+AppConfig.clientVersion;
		StringBuffer cacheBuffer = new StringBuffer();
		try {
			if (!AppConfig.useCmwap) {
				wapHeader = "";
				connection = (HttpConnection) Connector.open("http://" + wapgw
						+ url_extend + wapHeader, Connector.READ);
			} else {
				connection = (HttpConnection) Connector.open("http://10.0.0.172:80/" + url_extend, Connector.READ,
						true);
				connection.setRequestProperty("X-Online-Host",
						wapgw);
				connection.setRequestProperty("Accept", "*/*");
			}
			responseCode = connection.getResponseCode();
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new IOException(
						"HTTP response code: "
								+ responseCode);
			}
			input = new DataInputStream(connection
					.openInputStream());
			int ch;
			long len = connection.getLength();
			if (len > 0) {
				int actual = 0;
				while ((ch = input.read()) != -1) {
					cacheBuffer.append((char) ch);
					++actual;
					if (actual > len)
						break;
				}
			} else {
				while ((ch = input.read()) != -1) {
					cacheBuffer.append((char) ch);
				}
			}				
			return cacheBuffer.toString();
		} catch (Exception e) {
			DebugLog.getInstance().log("exception:"+e.getMessage());
			e.printStackTrace();
			return "net_error";
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
