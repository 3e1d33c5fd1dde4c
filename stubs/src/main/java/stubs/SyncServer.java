/*
 * Stand-in for the vendor's server that the contacts app talks to over HTTP: accounts, contact
 * upload, download and restore, backups, invitations, SMS greetings, business cards, version
 * check, register, password reset and sign-in by phone number. One process on a port of this
 * machine; its state is kept in memory, or in the file given by --state.
 *
 * Options: --port N (8080), --state FILE, --account NUMBER:PASSWORD (repeatable),
 * --phone NUMBER (the number sign-in gives when the request names none), --client-id ID (1001),
 * --version N (newest client version, 1), --update-url URL, --delay MS (each answer waits this
 * long, as over a phone network).
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SyncServer {

	public static class Contact implements Serializable {
		public String id;
		public String vcard;

		public Contact(String id, String vcard) {
			this.id = id;
			this.vcard = vcard;
		}
	}

	public static class Backup implements Serializable {
		String id;
		public String time;
		public List<String> vcards = new ArrayList<String>();
	}

	public static class Account implements Serializable {
		public String password;
		public String userId;
		public String session;
		public List<Contact> contacts = new ArrayList<Contact>();
		/** server contact id → the phone's UID, as the phone last reported it */
		public Map<String, String> map = new HashMap<String, String>();
		public List<Backup> backups = new ArrayList<Backup>();
		public Map<String, Integer> invites = new HashMap<String, Integer>();
	}

	public static class State implements Serializable {
		public Map<String, Account> accounts = new LinkedHashMap<String, Account>();
		public int nextId = 1;
	}

	private static final Pattern CARD = Pattern.compile("(?s)([^\\n:]*):(BEGIN:VCARD.*?END:VCARD)");

	public State state = new State();
	private File stateFile;
	private String phone;
	private String clientId = "1001";
	private String version = "1";
	private String updateUrl;
	private long delay;
	private final Random random = new Random();
	private HttpServer http;

	public static void main(String[] args) throws IOException {
		new SyncServer().start(args);
	}

	public synchronized void start(String[] args) throws IOException {
		int port = 8080;
		List<String> accounts = new ArrayList<String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			String value = args[i + 1];
			if (args[i].equals("--port")) {
				port = Integer.parseInt(value);
			} else if (args[i].equals("--state")) {
				stateFile = new File(value);
			} else if (args[i].equals("--account")) {
				accounts.add(value);
			} else if (args[i].equals("--phone")) {
				phone = value;
			} else if (args[i].equals("--client-id")) {
				clientId = value;
			} else if (args[i].equals("--version")) {
				version = value;
			} else if (args[i].equals("--update-url")) {
				updateUrl = value;
			} else if (args[i].equals("--delay")) {
				delay = Long.parseLong(value);
			} else {
				throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		if (stateFile != null && stateFile.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(stateFile));
				state = (State) in.readObject();
				in.close();
			} catch (ClassNotFoundException e) {
				throw new IOException(e.toString());
			}
		}
		for (String a : accounts) {
			account(a.substring(0, a.indexOf(':'))).password = a.substring(a.indexOf(':') + 1);
		}
		save();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		if (updateUrl == null) {
			updateUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/contacts.jad";
		}
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				e.printStackTrace();
				reply(exchange, 500, "error\n");
			}
		});
		http.start();
		System.out.println("SyncServer listening on 127.0.0.1:" + http.getAddress().getPort());
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	private Account account(String number) {
		Account a = state.accounts.get(number);
		if (a == null) {
			a = new Account();
			state.accounts.put(number, a);
		}
		return a;
	}

	private void save() throws IOException {
		if (stateFile != null) {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(stateFile));
			out.writeObject(state);
			out.close();
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		String answer;
		synchronized (this) {
			if (path.equals("/client_index.php")) {
				answer = clientIndex(new String(readAll(exchange.getRequestBody()), "UTF-8"));
			} else if (path.equals("/wap/upgrade/index.php")) {
				answer = clientId.equals(query.get("client_id"))
						? "request:ok\nclient:" + clientId + "\nversion:" + version + "\nurl:" + updateUrl + "\n"
						: "request:failed\n";
			} else if (path.startsWith("/getauth")) {
				answer = signIn(query.containsKey("mobile") ? query.get("mobile") : phone);
			} else {
				reply(exchange, 404, "not found\n");
				return;
			}
			save();
		}
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		reply(exchange, 200, answer);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * A number with no account gets one with a new password, which is returned; a known number
	 * gets an empty password. Each sign-in starts a new session.
	 */
	String signIn(String number) {
		if (number == null || number.equals("")) {
			return "<auth_response><error>no number</error></auth_response>";
		}
		String password = "";
		if (!state.accounts.containsKey(number)) {
			password = String.valueOf(100000 + random.nextInt(900000));
			account(number).password = password;
		}
		Account a = account(number);
		if (a.userId == null) {
			a.userId = String.valueOf(state.nextId++);
		}
		a.session = Long.toHexString(random.nextLong());
		return "<auth_response><user_id_139>" + a.userId + "</user_id_139><phonenumber>" + number
				+ "</phonenumber><session>" + a.session + "</session><password>" + password
				+ "</password></auth_response>";
	}

	String clientIndex(String body) {
		Map<String, String> header = new HashMap<String, String>();
		int start = body.indexOf("BEGIN[[\n") + 8;
		int end = body.indexOf("\n\n", start);
		int headerEnd = body.indexOf("]]END", start);
		if (end == -1 || end > headerEnd) {
			end = headerEnd;
		}
		for (String line : body.substring(start, end).split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				header.put(line.substring(0, eq).trim(), line.substring(eq + 1));
			}
		}
		String payload = end + 2 <= headerEnd ? body.substring(end + 2, headerEnd) : "";
		String user = header.get("user");
		String pass = header.get("pass");
		String action = header.get("action");
		Account a = state.accounts.get(user);
		if ("register".equals(action)) {
			if (a != null || user == null || user.equals("")) {
				return "register:error\n";
			}
			account(user).password = pass;
			return "register:OK\n";
		}
		if ("reset".equals(action)) {
			if (a == null) {
				return "reset:error\n";
			}
			a.password = String.valueOf(100000 + random.nextInt(900000));
			System.out.println("SMS to " + user + ": new password " + a.password);
			return "reset:ok\n";
		}
		if (a == null) {
			return "auth:error\n";
		}
		if (!a.password.equals(pass)) {
			return "auth:error pass err\n";
		}
		if (header.containsKey("user_id_139") && (a.session == null
				|| !header.get("user_id_139").equals(a.userId) || !a.session.equals(header.get("session_last")))) {
			return "auth:error session err\n";
		}
		String ok = "auth:ok\nBEGIN:SESSION\nuser_id_139:" + a.userId + "\nEND:SESSION\n";
		String cmd = header.get("cmd");
		if ("upload".equals(action) && "send_data".equals(cmd)) {
			return ok + upload(a, cards(payload));
		} else if ("download".equals(action) && "init".equals(cmd)) {
			return ok + "BEGIN:INFO\nkey:200\nEND:INFO\n";
		} else if ("download".equals(action) && "send_data".equals(cmd)) {
			return ok + changes(a, cards(payload));
		} else if ("download".equals(action) && "map".equals(cmd)) {
			for (String line : payload.split("\n")) {
				if (line.indexOf(':') > 0 && !line.endsWith(":MAP")) {
					a.map.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1));
				}
			}
			return ok;
		} else if ("recover".equals(action) && "init".equals(cmd)) {
			StringBuffer sb = new StringBuffer(ok);
			for (int i = 0; i < a.backups.size(); i++) {
				Backup b = a.backups.get(i);
				sb.append(i + 1).append('\t').append(b.time).append('\t').append(b.vcards.size())
						.append("\tbackup\t").append(b.id).append('\n');
			}
			return sb.toString();
		} else if ("recover".equals(action) && "send_data".equals(cmd)) {
			return ok + restore(a, header.get("file"), cards(payload));
		} else if ("invite".equals(action) && "init".equals(cmd)) {
			StringBuffer sb = new StringBuffer(ok).append("BEGIN:INVITE\n");
			for (Contact c : a.contacts) {
				String number = field(c.vcard, "TEL");
				Integer times = a.invites.get(number);
				sb.append(field(c.vcard, "N")).append('\t').append(number).append('\t')
						.append(times == null ? 0 : times.intValue()).append('\n');
			}
			return sb.append("END:INVITE\n").toString();
		} else if ("invite".equals(action) && "send_data".equals(cmd)) {
			int count = 0;
			for (String line : payload.split("\n")) {
				if (line.endsWith(":") && !line.startsWith("BEGIN:") && !line.startsWith("END:")) {
					String number = line.substring(0, line.length() - 1);
					Integer times = a.invites.get(number);
					a.invites.put(number, Integer.valueOf(times == null ? 1 : times.intValue() + 1));
					count++;
				}
			}
			return ok + "invited:" + count + "\n";
		} else if ("hotsms".equals(action)) {
			return ok + greetings(header.get("selectType"));
		} else if ("callapi".equals(action) && "getvcard".equals(cmd)) {
			StringBuffer sb = new StringBuffer(ok);
			for (Contact c : a.contacts) {
				sb.append(c.vcard).append('\n');
			}
			return sb.toString();
		}
		return ok;
	}

	/**
	 * The phone's "UID:BEGIN:VCARD…END:VCARD" entries, UID → vCard with "\n" line ends.
	 */
	static Map<String, String> cards(String payload) {
		Map<String, String> cards = new LinkedHashMap<String, String>();
		Matcher m = CARD.matcher(payload);
		while (m.find()) {
			cards.put(m.group(1).trim(), normalize(m.group(2)));
		}
		return cards;
	}

	/**
	 * "BEGIN:VCARD", "VERSION:2.1", the property lines in order, "END:VCARD"; UID lines dropped.
	 */
	static String normalize(String vcard) {
		StringBuffer sb = new StringBuffer("BEGIN:VCARD\nVERSION:2.1\n");
		for (String line : vcard.split("\r*\n")) {
			String upper = line.trim().toUpperCase();
			if (upper.length() > 0 && !upper.startsWith("BEGIN:") && !upper.startsWith("END:")
					&& !upper.startsWith("VERSION:") && !upper.startsWith("UID:")) {
				sb.append(line.trim()).append('\n');
			}
		}
		return sb.append("END:VCARD").toString();
	}

	/**
	 * The value of the first property with this name, "" without one.
	 */
	static String field(String vcard, String name) {
		for (String line : vcard.split("\n")) {
			int colon = line.indexOf(':');
			String key = colon == -1 ? "" : line.substring(0, colon);
			if (key.equals(name) || key.startsWith(name + ";")) {
				return line.substring(colon + 1);
			}
		}
		return "";
	}

	private String upload(Account a, Map<String, String> phoneCards) {
		a.contacts.clear();
		a.map.clear();
		Backup b = new Backup();
		b.id = String.valueOf(state.nextId++);
		b.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (Map.Entry<String, String> e : phoneCards.entrySet()) {
			String id = String.valueOf(state.nextId++);
			a.contacts.add(new Contact(id, e.getValue()));
			a.map.put(id, e.getKey());
			b.vcards.add(e.getValue());
		}
		a.backups.add(b);
		return "uploaded:" + phoneCards.size() + "\n";
	}

	/**
	 * The changes that bring the phone to the server's contacts: a mapped contact whose card
	 * differs is replaced, a contact the phone lacks is added, and a mapped phone contact whose
	 * server contact is gone is deleted.
	 */
	private String changes(Account a, Map<String, String> phoneCards) {
		List<String> entries = new ArrayList<String>();
		int add = 0, replace = 0, delete = 0;
		List<String> matched = new ArrayList<String>();
		for (Contact c : a.contacts) {
			String phoneUid = a.map.get(c.id);
			if (phoneUid == null || !phoneCards.containsKey(phoneUid)) {
				phoneUid = null;
				for (Map.Entry<String, String> e : phoneCards.entrySet()) {
					if (e.getValue().equals(c.vcard) && !matched.contains(e.getKey())) {
						phoneUid = e.getKey();
						a.map.put(c.id, phoneUid);
						break;
					}
				}
			}
			if (phoneUid == null) {
				a.map.remove(c.id);
				entries.add("Add:" + c.id + ":" + c.vcard);
				add++;
				continue;
			}
			matched.add(phoneUid);
			if (!phoneCards.get(phoneUid).equals(c.vcard)) {
				entries.add("Replace:" + c.id + ":" + phoneUid + ":" + c.vcard);
				replace++;
			}
		}
		for (Iterator<Map.Entry<String, String>> it = a.map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> e = it.next();
			boolean onServer = false;
			for (Contact c : a.contacts) {
				onServer |= c.id.equals(e.getKey());
			}
			if (!onServer) {
				it.remove();
				if (phoneCards.containsKey(e.getValue()) && !matched.contains(e.getValue())) {
					entries.add("Delete:" + e.getKey() + ":" + e.getValue());
					delete++;
				}
			}
		}
		StringBuffer sb = new StringBuffer("BEGIN:INFO\nadd:" + add + "\nreplace:" + replace + "\ndelete:"
				+ delete + "\nnumofchanges:" + entries.size() + "\nEND:INFO\n");
		for (String entry : entries) {
			sb.append(entry).append('\n');
		}
		return sb.toString();
	}

	/**
	 * The cards of the backup that the phone lacks.
	 */
	private String restore(Account a, String id, Map<String, String> phoneCards) {
		StringBuffer sb = new StringBuffer();
		for (Backup b : a.backups) {
			if (b.id.equals(id)) {
				for (String card : b.vcards) {
					if (!phoneCards.containsValue(card)) {
						sb.append(card).append('\n');
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The greetings of stubs/hotsms.txt whose first field is the requested type.
	 */
	private String greetings(String type) {
		StringBuffer sb = new StringBuffer("BEGIN:HOTSMS_LIST\n");
		try {
			InputStream in = SyncServer.class.getResourceAsStream("hotsms.txt");
			for (String line : new String(readAll(in), "UTF-8").split("\n")) {
				List<String> fields = Arrays.asList(line.split(":", 2));
				if (fields.size() == 2 && fields.get(0).equals(type)) {
					sb.append("BEGIN:HOTSMS\n").append(fields.get(1)).append("\nEND:HOTSMS\n");
				}
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return sb.append("END:HOTSMS_LIST\n").toString();
	}
}
