/*
 * Synchronises the phone's contact store with a remote server over a line-based text protocol.
 * Each public operation resumes the shared engine, may run a version check, and fills a cached
 * user id and session through authenticate. It then sends a BEGIN[[ ... ]]END packet through the
 * HttpTransport and parses the reply, whose first line must be auth:ok. sync2 uploads every local
 * contact, applies the Add, Replace and Delete records that receivePackage reads back, and answers
 * with a uid map; backup2, recoverFromFile and the fetch methods follow shorter versions of the
 * same request pattern. Failures travel as CodedException codes that handleException turns into
 * engine reports, and the static counters, userId and sessionId are shared by every instance.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.pim.Contact;

import com.solriLin.AppConfig;
import com.solriLin.AppSettings;

/**
 * Each instance owns one transport and one contact manager and keeps per-run parsing state in
 * fields; the counters are public and static, so they are shared across instances and readable
 * from any class.
 */
public final class ContactSyncer {
	/**
	 * Incremented once for each local contact written to the channel by sync2, backup2 and
	 * recoverFromFile.
	 */
	public static int	sentContacts		= 0;
	/**
	 * Counts each change record in receivePackage that has a colon after the read position,
	 * recognised or not, and each vCard that recoverFromFile adds.
	 */
	public static int	processedChanges	= 0;
	/**
	 * Incremented per Add record applied in receivePackage.
	 */
	public static int	addCount			= 0;
	/**
	 * Incremented per Replace record applied in receivePackage.
	 */
	public static int	replaceCount		= 0;
	/**
	 * Incremented per Delete record applied in receivePackage.
	 */
	private static int	deleteCount			= 0;
	/**
	 * Value of the numofchanges field of the INFO block; it bounds the change loop in
	 * receivePackage.
	 */
	public static int	changeCount			= 0;
	/**
	 * Number of local contacts, read from countContacts before the upload starts.
	 */
	public static int	contactTotal		= 0;
	/**
	 * Scratch text reused by every method for the outgoing request, the raw reply and the line
	 * being parsed.
	 */
	private String		packet;
	private String		response;
	private String		line;
	private String		addValue;
	private String		replaceValue;
	private String		deleteValue;
	private String		changeValue;
	/**
	 * Lines of the form clientUid:serverUid built by receivePackage and sent inside the MAP block;
	 * sync2 clears it right after sending it.
	 */
	private String		mapData				= "";
	/**
	 * Loaded from the SettingsStore at the start of sync2 and replaced with changeLog.serialize()
	 * once the map reply is accepted.
	 */
	private String		stamp				= "";
	private String		status;
	/**
	 * lastSyncTime is the stored time of the previous completed sync. nextSyncTime is taken at the
	 * start of sync2 and becomes the stored value only after the map reply is accepted, so a
	 * failed run keeps the old time.
	 */
	private long		lastSyncTime		= 0;
	private long		nextSyncTime		= 0;
	/**
	 * Server-side view built during one sync2 run, keyed by the uid that the contact store
	 * returns, holding the matching vCard text.
	 */
	private KeyValueList	changeLog;
	private HttpTransport	channel;
	private ContactManager	contactStore;
	private SyncController	controller;
	/**
	 * Cached by authenticate and cleared to null by handleException for codes 108, 109 and 116;
	 * when userId is non-empty, headers carry user_id_139 and session_last lines.
	 */
	private static String	userId				= "";
	private static String	sessionId			= "";

	/**
	 * Clears AppConfig.syncFlag and all progress counters; mapData, stamp and the cached ids are
	 * left untouched.
	 */
	private static void resetCounters()
	{
		AppConfig.syncFlag = false;
		sentContacts = 0;
		processedChanges = 0;
		addCount = 0;
		replaceCount = 0;
		deleteCount = 0;
		contactTotal = 0;
		changeCount = 0;
	}

	/**
	 * The controller supplies the user name, password and mode used in every request; the store
	 * and transport are created here and reused by all calls.
	 */
	public ContactSyncer(SyncController controller)
	{
		this.controller = controller;
		contactStore = new ContactManager();
		channel = new HttpTransport();
	}

	/**
	 * Steps run in a fixed order: version check, authentication, init request, full upload of
	 * local contacts, applying the server's changes, then the map request. The sync time is saved
	 * only after the map reply is accepted. synchronized keeps it from running alongside backup2
	 * or verifyAccount on the same instance.
	 */
	public final synchronized void sync2()
	{
		System.out.println("sync().....");
		resetCounters();
		try {
			SyncController.engine.resume();

			// The check repeats on every call until checkRequestLimit sees request:ok and sets
			// AppSettings.versionChecked.
			if (!AppSettings.versionChecked) {
				SyncController.engine.reportUpdating();
				checkRequestLimit();
			}
			// Code 113 reaches handleException, which calls reportUpdateRequired.
			if (AppSettings.updateRequired) {
				throw new CodedException(113, "need updata");
			}
			changeLog = null;
			SyncController.engine.connect();
			// Must run before any header is built, because the header includes userId and
			// sessionId only when both are known.
			authenticate();
			
			SyncController.engine.authenticate();

			// The long and the string are read in the same order in which they are saved after the
			// map step.
			SettingsStore save = new SettingsStore();
			lastSyncTime = save.loadLong();
			nextSyncTime = System.currentTimeMillis();
			stamp = save.loadString();
			save.closeStore();
			
			// Same lines as buildHeader with action download and cmd init, plus alert, last and
			// next. With no userId, a lastSyncTime of 0 and a time T, the packet reads BEGIN[[,
			// user=, pass=, action=download, cmd =init, alert=200, last=0, next=T, a blank line,
			// then ]]END.
			if (userId != null && !userId.equals("")) {
				packet = "BEGIN[[\nuser_id_139=" + userId + "\nuser=" + controller.userName + "\npass=" + 
				controller.password + "\naction=" + "download" + "\ncmd =" + "init" + "\nalert=" + "200" + 
				"\nlast=" + lastSyncTime + "\nnext=" + nextSyncTime + "\nsession_last=" + sessionId + "\n\n";
			}
			else {
				packet = "BEGIN[[\nuser=" + controller.userName + "\npass=" + controller.password + 
				"\naction=" + "download" + "\ncmd =" + "init" + "\nalert=" + "200" + "\nlast=" + lastSyncTime + 
				"\nnext=" + nextSyncTime + "\n\n";
			}
			packet += "]]END";
			
			channel.open();
			channel.send(packet);
			response = channel.receive();

			// Status is the text before the first newline; a reply without a newline makes
			// substring throw, and the generic catch reports error 7.
			this.status = response.substring(0, response.indexOf("\n"));

			// pass err maps to 108, session err to 116, any other auth:error to 111, and any other
			// status to 105.
			if (!this.status.equals("auth:ok")) {
				if (this.status.startsWith("auth:error")) {
					if (this.status.indexOf("pass err") != -1) {
						throw new CodedException(108, "auth:error");
					}
					if (this.status.indexOf("session err") != -1) {
						throw new CodedException(116, "session:error");
					}
					throw new CodedException(111, "auth:not exist");
				}
				else {
					throw new CodedException(105, "serve error");
				}
			}

			// reads the status code of the INFO block; the result is not used
			if (!AppConfig.skipMap) {
				// Takes the line after BEGIN:INFO and keeps what follows its first colon, so a
				// line code:200 yields 200. If BEGIN:INFO is absent, substring(-1) throws and the
				// run ends with error 7.
				int begin = response.indexOf("BEGIN:INFO");
				line = response.substring(begin);
				begin = line.indexOf("\n");
				line = line.substring(begin + 1);
				begin = line.indexOf("\n");
				line = line.substring(0, begin);
				begin = line.indexOf(":");
				line = line.substring(begin + 1);
				if (!line.equals("200")) {
					line.equals("201");
				}
			}
			
			// Each request phase opens and closes its own connection.
			channel.closeConnection();
			SyncController.engine.startInit();
			contactStore.open();
			contactTotal = contactStore.countContacts();

			SyncController.engine.startDownload();
			channel.open();
			// This header has no ]]END; the contacts follow as separate sends, and a lone ]]END
			// closes the packet.
			packet = buildHeader(controller.userName, controller.password, "download", "send_data");
			channel.send(packet);
			// Starts empty each run and is filled only from the server's Add and Replace records.
			changeLog = new KeyValueList();
			// Rewinds itemEnum; the upload loop walks it from the first contact.
			contactStore.resetEnumeration();

			SyncController.engine.startDownload();

			// Each contact is sent as uid:vcard, and a pause is checked before each one, so a
			// cancel throws 110 partway through the upload.
			while (contactStore.itemEnum.hasMoreElements()) {
				if (SyncController.engine.isPaused()) {
					throw new CodedException(110, "client cancel");
				}
				Contact temp = (Contact) contactStore.itemEnum.nextElement();
				String uid = contactStore.getUid(temp);
				String vcard = contactStore.getVcard(temp);
				++sentContacts;
				String entry = uid + ":" + vcard;
				channel.send(entry);
			}

			channel.send("]]END");
			
			// stamp stays null until the map reply succeeds and it is serialized again.
			stamp = null;
			
			SyncController.engine.startUpload();

			// Reads the reply on the still-open channel and applies the changes; the resulting uid
			// pairs are also left in mapData, which the map step reads.
			this.receivePackage();

			// When AppConfig.skipMap is true, neither the map request nor the saving of the sync
			// time and stamp takes place.
			if (!AppConfig.skipMap) {
				System.out.println("sendMap().....");
				packet = buildHeader(controller.userName, controller.password, "download", "map");
				// With one pair, the body is BEGIN:MAP, the line c1:s9, then END:MAP, each ending
				// in a newline.
				packet += "BEGIN:MAP\n" + mapData + "END:MAP\n";
				packet += "]]END";
				channel.open();
				channel.send(packet);
				// mapData is cleared as soon as it is sent, before the reply is checked.
				mapData = "";
				if (SyncController.engine.isPaused()) {
					throw new CodedException(110, "client cancel");
				}
				response = channel.receive();
				// This check has no session err branch, so a session error here is reported as
				// code 111.
				this.status = response.substring(0, response.indexOf("\n"));
				if (!status.equals("auth:ok")) {
					if (status.startsWith("auth:error")) {
						if (status.indexOf("pass err") != -1) {
							throw new CodedException(108, "auth:error");
						}
						throw new CodedException(111, "auth:not exist");
					}
					throw new CodedException(105, "serve error");
				}

				SyncController.engine.disconnect();
				stamp = changeLog.serialize();
				SettingsStore settingsStore = new SettingsStore();
				// lastSyncTime becomes the time taken at the start of this run, and it is saved
				// before the stamp, matching the load order.
				lastSyncTime = nextSyncTime;
				settingsStore.saveLong(lastSyncTime);
				settingsStore.saveString(stamp);
				settingsStore.closeStore();
				changeLog = null;
			}
			SyncController.engine.finishDownload();
		}
		catch (CodedException e_code) {
			handleException(e_code);
		}
		catch (Exception e_code) {
			e_code.printStackTrace();
			SyncController.engine.reportError(7);
		}
		finally {
			channel.closeConnection();
			contactStore.close();
		}
	}
	/**
	 * Maps each code to an engine report: 101 to 106 map to 1 to 6, 112 to 8, 114 to 9, 115 to 10
	 * and 116 to 11. 108, 109, 110, 111 and 113 have dedicated calls, and codes not listed are
	 * ignored. 108, 109 and 116 also drop userId and sessionId, so the next authenticate fetches
	 * them again.
	 */
	private static void handleException(CodedException e_code)
	{
		System.out.println("exceptionhandle().....");
		if (e_code.getCode() == 108) {
			userId = null;
			sessionId = null;
			SyncController.engine.reportAuthFailure();
		} else if (e_code.getCode() == 107) {
			// For 107, a message containing addContact error gets a specific text; any other 107
			// is reported as error 7.
			if (e_code.getMessage().indexOf("addContact error") != -1)
				SyncController.engine.reportErrorMessage(7, "无法添加联系人");
			else
				SyncController.engine.reportError(7);
		} else if (e_code.getCode() == 104) {
			SyncController.engine.reportError(4);
		} else if (e_code.getCode() == 101) {
			SyncController.engine.reportError(1);
		} else if (e_code.getCode() == 106) {
			SyncController.engine.reportError(6);
		} else if (e_code.getCode() == 103) {
			SyncController.engine.reportError(3);
		} else if (e_code.getCode() == 109) {
			userId = null;
			sessionId = null;
			SyncController.engine.reportNetworkError();
		} else if (e_code.getCode() == 102) {
			SyncController.engine.reportError(2);
		} else if (e_code.getCode() == 105) {
			SyncController.engine.reportError(5);
		} else if (e_code.getCode() == 110) {
			SyncController.engine.reportClientStop();
		} else if (e_code.getCode() == 111) {
			SyncController.engine.reportSessionAuthError();
		} else if (e_code.getCode() == 116) {
			userId = null;
			sessionId = null;
			SyncController.engine.reportError(11);
		} else if (e_code.getCode() == 112) {
			SyncController.engine.reportError(8);
		} else if (e_code.getCode() == 113) {
			SyncController.engine.reportUpdateRequired();
		} else if (e_code.getCode() == 115) {
			SyncController.engine.reportError(10);
		} else if (e_code.getCode() == 114) {
			SyncController.engine.reportError(9);
		}
		
	}

	/**
	 * Reads the server's reply to the sync2 upload and checks its status. It reads the counts from
	 * the INFO block, then applies changeCount change records found after END:INFO to the store
	 * and changeLog, and returns mapData.
	 */
	private String receivePackage()
	{
		int begin,end;
		System.out.println("recvPackage().....");
		
		response = channel.receive();
		begin = 0;
		end = response.indexOf("\n");
		status = response.substring(begin, end);

		if (status.equals("auth:ok")) {
			// Each field is found by its key anywhere in the reply, then the value is the text
			// after the colon up to the newline; a line numofchanges:3 gives changeCount 3.
			if ((begin = response.indexOf("BEGIN:INFO")) != -1) {
				begin = response.indexOf("add:");
				end = response.indexOf("\n", begin);
				line = response.substring(begin, end);
				begin = line.indexOf(":");
				addValue = line.substring(begin + 1);
				// The add, replace and delete values are parsed but not kept. A non-numeric value
				// throws NumberFormatException, which ends sync2 with error 7.
				new Integer(Integer.parseInt(addValue)).intValue();
				begin = response.indexOf("replace:");
				end = response.indexOf("\n", begin);
				line = response.substring(begin, end);
				begin = line.indexOf(":");
				replaceValue = line.substring(begin + 1);
				new Integer(Integer.parseInt(replaceValue)).intValue();
				begin = response.indexOf("delete:");
				end = response.indexOf("\n", begin);
				line = response.substring(begin, end);
				begin = line.indexOf(":");
				deleteValue = line.substring(begin + 1);
				new Integer(Integer.parseInt(deleteValue)).intValue();
				begin = response.indexOf("numofchanges:");
				end = response.indexOf("\n", begin);
				line = response.substring(begin, end);
				begin = line.indexOf(":");
				changeValue = line.substring(begin + 1);
				changeCount = new Integer(Integer.parseInt(changeValue)).intValue();
				
				// With zero changes, mapData keeps its earlier value, which is empty after a
				// previous map send.
				if (changeCount != 0) {
					int i = 0;
					StringBuffer buf = new StringBuffer();
					SyncController.engine.startRecover();
					// 9 is the length of END:INFO plus its newline, so begin points to the first
					// record.
					begin = response.indexOf("END:INFO\n") + 9;
					
					// Runs exactly changeCount times. Once no colon remains after begin, every
					// remaining iteration skips through continue, because begin is never moved.
					for (; i < changeCount; i++) {
						if (SyncController.engine.isPaused()) {
							throw new CodedException(110, "client cancel");
						}
						end = response.indexOf(":", begin);
						if (end == -1) {
							continue;
						}
						// The record type is the text before the first colon. A type other than
						// Add, Replace or Delete is counted but does not move begin, so the next
						// iteration reads the same record again.
						line = response.substring(begin, response.indexOf(":", begin));
						if (line.equals("Add")) {
							// An Add record reads Add:clientUid:BEGIN:VCARD...END:VCARD; 9 is the
							// length of END:VCARD, so the slice ends with the card.
							line = response.substring(begin, response.indexOf("END:VCARD", begin) + 9);
							int pos = line.indexOf(":");
							String entry = line.substring(pos + 1);
							pos = entry.indexOf(":");
							String clientUid = entry.substring(0, pos);
							String vcard = entry.substring(pos + 1);
							// addContact returns serverUid:vcard for the stored contact; that pair
							// goes into changeLog, and clientUid:serverUid goes into the map.
							String uidAndVCard = contactStore.addContact(vcard);
							pos = uidAndVCard.indexOf(":");
							String serverUid = uidAndVCard.substring(0, pos);
							vcard = uidAndVCard.substring(pos + 1);
							changeLog.add(serverUid, vcard);
							buf.append(clientUid);
							buf.append(":");
							buf.append(serverUid);
							buf.append("\n");
							// 10 skips END:VCARD plus the single character after it.
							begin = response.indexOf("END:VCARD", begin) + 10;
							++addCount;
						}
						else

						if (line.equals("Replace")) {
							// A Replace record reads
							// Replace:clientUid:oldUid:BEGIN:VCARD...END:VCARD. The contact with
							// oldUid is removed from the store and changeLog, the new card is
							// added, and the uid returned by the store is mapped to clientUid.
							line = response.substring(begin, response.indexOf("END:VCARD", begin) + 9);
							int pos = line.indexOf(":");
							String entry = line.substring(pos + 1);
							pos = entry.indexOf(":");
							String clientUid = entry.substring(0, pos);
							String uidAndVcard = entry.substring(pos + 1);
							pos = uidAndVcard.indexOf(":");
							String serverUid = uidAndVcard.substring(0, pos);
							contactStore.removeContact(serverUid);
							changeLog.remove(serverUid);
							uidAndVcard = uidAndVcard.substring(pos + 1);
							uidAndVcard = contactStore.addContact(uidAndVcard);
							pos = uidAndVcard.indexOf(":");
							serverUid = uidAndVcard.substring(0, pos);
							String vcard = uidAndVcard.substring(pos + 1);
							changeLog.add(serverUid, vcard);
							buf.append(clientUid);
							buf.append(":");
							buf.append(serverUid);
							buf.append("\n");
							begin = response.indexOf("END:VCARD", begin) + 10;
							++replaceCount;
						}
						else

						if (line.equals("Delete")) {
							// A Delete record is one line, Delete:x:uid. The uid after the second
							// colon is removed, the first field is skipped, and begin moves past
							// the newline.
							line = response.substring(begin, response.indexOf("\n", begin));
							int pos = line.indexOf(":");
							String entry = line.substring(pos + 1);
							pos = entry.indexOf(":");
							String uid = entry.substring(pos + 1);
							contactStore.removeContact(uid);
							changeLog.remove(uid);
							begin = response.indexOf("\n", begin) + 1;
							++deleteCount;
						}
						
						++processedChanges;
					}
					
					// Drops the large reply string before the map text is built.
					response = null;
					mapData = buf.toString();
				}
			}
			// Closes the connection, so sync2 reopens the channel for the map request.
			channel.closeConnection();
			return mapData;
			
		} else if (status.startsWith("auth:error")) {
			if (status.indexOf("pass err") != -1) {
				throw new CodedException(108, "auth:error");
			}
			else if (status.indexOf("session err") != -1) {
				throw new CodedException(116, "session:error");
			}
			else {
				throw new CodedException(111, "auth:not exist");
			}
		}
		else {
			throw new CodedException(105, "serve error");
		}
		
	}

	/**
	 * Uploads every local contact to the server without applying anything back. The loop body runs
	 * once: each path either throws or reaches the break.
	 */
	public final synchronized void backup2()
	{
		System.out.println("backup()....");

		resetCounters();
		try {
			SyncController.engine.resume();
			if (!AppSettings.versionChecked) {
				SyncController.engine.reportUpdating();
				checkRequestLimit();
			}
			if (AppSettings.updateRequired) {
				throw new CodedException(113, "need updata");
			}
			
			SyncController.engine.connect();
			
			authenticate();

			SyncController.engine.authenticate();

			// The init packet is complete with ]]END; only its status line is checked.
			packet = buildHeader(controller.userName, controller.password, "upload", "init");
			packet += "]]END";
			for (;;) {
				channel.open();
				channel.send(packet);
				if (SyncController.engine.isPaused()) {
					throw new CodedException(110, "client cancel");
				}

				response = channel.receive();
				this.status = response.substring(0, response.indexOf("\n"));

				if (!status.equals("auth:ok")) {
					if (status.startsWith("auth:error")) {
						if (status.indexOf("pass err") != -1) {
							throw new CodedException(108, "auth:error");
						}
						if (status.indexOf("session err") != -1) {
							throw new CodedException(116, "session:error");
						}
						throw new CodedException(111, "auth:not exist");
					}
					throw new CodedException(105, "serve error");
				}

				channel.closeConnection();
				SyncController.engine.startInit();

				contactStore.open();

				// An empty store throws 104, which is reported as error 4 before anything is
				// uploaded.
				if (!contactStore.itemEnum.hasMoreElements()) {
					throw new CodedException(104, "contact empty");
				}

				contactTotal = contactStore.countContacts();
				SyncController.engine.startDownload();
				channel.open();
				packet = buildHeader(controller.userName, controller.password, "upload", "send_data");

				channel.send(packet);
				contactStore.resetEnumeration();

				while (contactStore.itemEnum.hasMoreElements()) {
					Contact c = (Contact) contactStore.itemEnum.nextElement();
					String uid = contactStore.getUid(c);
					String vcard = contactStore.getVcard(c);
					String entry = uid + ":" + vcard;
					++sentContacts;

					channel.send(entry);
					// The pause is checked after each send, so a cancel still lets the current
					// contact go out.
					if (SyncController.engine.isPaused()) {
						throw new CodedException(110, "client cancel");
					}
				}

				channel.send("]]END");
				response = channel.receive();
				this.status = response.substring(0, response.indexOf("\n"));

				if (!status.equals("auth:ok")) {
					if (status.startsWith("auth:error")) {
						if (status.indexOf("pass err") != -1) {
							throw new CodedException(108, "auth:error");
						}
						throw new CodedException(111, "auth:not exist");
					}
					throw new CodedException(105, "serve error");
				}

				break;
			}

			// On success the streams and store are closed here; the finally block closes the
			// connection and store again on every path.
			channel.closeStreams();
			contactStore.close();

			SyncController.engine.finishDownload();
			// Asks the VM to reclaim the strings built during the upload.
			System.gc();
		}
		catch (CodedException e) {
			contactStore.close();
			handleException(e);
		}
		catch (Exception e) {
			contactStore.close();
			SyncController.engine.reportError( 7 );
		}
		finally {
			channel.closeConnection();
			contactStore.close();
		}
	}

	/**
	 * Sends a recover/init request and returns the lines after END:SESSION. Empty lines and lines
	 * containing index are dropped; a reply of index, f1, f2 yields f1 and f2. It returns null
	 * after any failure.
	 */
	public final Vector fetchIndexList()
	{
		Vector indexList = new Vector();
		try {
			SyncController.engine.resume();
			if (!AppSettings.versionChecked) {
				SyncController.engine.reportUpdating();
				checkRequestLimit();
			}
			if (AppSettings.updateRequired) {
				throw new CodedException(113, "need updata");
			}
			SyncController.engine.connect();
			authenticate();
			SyncController.engine.authenticate();
			channel.open();
			packet = buildHeader(controller.userName, controller.password, "recover", "init");
			packet += "]]END";
			channel.send(packet);
			if (SyncController.engine.isPaused()) {
				throw new CodedException(110, "client cancel");
			}
			
			response = channel.receive();
			status = response.substring(0, response.indexOf("\n"));
			if (!status.equals("auth:ok")) {
				if (status.startsWith("auth:error")) {
					if (status.indexOf("pass err") != -1) {
						throw new CodedException(108, "auth:error");
					}
					if (status.indexOf("session err") != -1) {
						throw new CodedException(116, "session:error");
					}
					throw new CodedException(111, "auth:not exist");
				}
				throw new CodedException(105, "serve error");
			}

			String str_end_session = "END:SESSION\n";
			// If END:SESSION is missing, indexOf gives -1 and adding 12 starts the cut at offset
			// 11 of the reply.
			response = response.substring(response.indexOf(str_end_session) + str_end_session.length());
			System.out.println("recvdata:" + response);
			// A last line without a trailing newline is never added, because the loop stops when
			// no newline remains.
			while (response.indexOf("\n") != -1) {

				String tmp = response.substring(0, response.indexOf("\n"));
				if (tmp != null && !tmp.equals(""))
					if (tmp.indexOf("index") == -1) {
						indexList.addElement(tmp);
					}
				response = response.substring(response.indexOf("\n") + 1);
			}

			channel.closeConnection();
			return indexList;
		}
		catch (CodedException e_code) {
			// Exceptions other than CodedException are swallowed without an engine report, and the
			// method returns null.
			contactStore.close();
			handleException(e_code);
		}
		catch (Exception e_code) {
			contactStore.close();
		}
		finally {
			contactStore.close();
		}
		return null;
	}

	/**
	 * Sends an invite/init request and returns one String[3] per line between BEGIN:INVITE and
	 * END:INVITE. The fields are split at the first two tabs, so a\tb\tc d yields a, b and c d.
	 */
	public final Vector fetchInvites()
	{
		Vector invites = new Vector();

		try {
			SyncController.engine.resume();
			if (!AppSettings.versionChecked) {
				SyncController.engine.reportUpdating();
				checkRequestLimit();
			}
			if (AppSettings.updateRequired) {
				throw new CodedException(113, "need updata");
			}
			SyncController.engine.connect();
			
			authenticate();
			
			SyncController.engine.authenticate();
			channel.open();
			packet = buildHeader(controller.userName, controller.password, "invite", "init");
			
			packet += "]]END";
			// Only the masked header, with the pass and session values replaced, is written to the
			// log.
			ConsoleLog.log("第一包发出 header=" + maskSecrets(packet));
			channel.send(packet);
			if (SyncController.engine.isPaused()) {
				throw new CodedException(110, "client cancel");
			}
			response = channel.receive();
			// getBytes uses the platform default encoding, and the bytes are then decoded as
			// UTF-8.
			if (AppConfig.reencodeUtf8) {
				response = new String(response.getBytes(), "UTF-8");
			}
			ConsoleLog.log("第一包接受 recvdata:" + response);

			status = response.substring(0, response.indexOf("\n"));
			ConsoleLog.log("authordata:" + status);
			if (status.equals("auth:ok")) {
				String str_end_session = "END:SESSION\n";
				response = response.substring(response.indexOf(str_end_session) + str_end_session.length());
				ConsoleLog.log("recvdata:" + response);
				String str_begin_invite = "BEGIN:INVITE\n";
				String str_end_invite = "END:INVITE\n";
				response = response.substring(response.indexOf(str_begin_invite) + str_begin_invite.length());
				response = response.substring(0, response.indexOf(str_end_invite));
				while (response.indexOf("\n") != -1) {
					String tmp = response.substring(0, response.indexOf("\n"));
					if (tmp != null && !"".equals(tmp)) {
						String inviteInfo[] = new String[3];
						// A line with fewer than two tabs makes substring throw; the empty catch
						// then makes the method return null.
						inviteInfo[0] = tmp.substring(0, tmp.indexOf("\t"));
						tmp = tmp.substring(tmp.indexOf("\t") + 1);
						inviteInfo[1] = tmp.substring(0, tmp.indexOf("\t"));
						tmp = tmp.substring(tmp.indexOf("\t") + 1);
						inviteInfo[2] = tmp;
						invites.addElement(inviteInfo);
					}
					response = response.substring(response.indexOf("\n") + 1);
				}
			}
			else {
				if (status.startsWith("auth:error")) {
					if (status.indexOf("pass err") != -1) {
						throw new CodedException(108, "auth:error");
					}
					if (status.indexOf("session err") != -1) {
						throw new CodedException(116, "session:error");
					}
					throw new CodedException(111, "auth:not exist");
				}
				throw new CodedException(105, "serve error");
			}
			
			channel.closeStreams();
			return invites;
		}
		catch (CodedException e_code) {
			channel.closeStreams();
			handleException(e_code);
		}
		catch (Exception e) {
		}
		return null;
	}

	/**
	 * Sends s verbatim between the header and ]]END and returns the reply text after END:SESSION,
	 * or null on failure. Unlike the other requests, it runs no version check.
	 */
	public final String sendInviteData(String s)
	{
		try {
			// make sure we can log in
			SyncController.engine.resume();
			SyncController.engine.connect();
			
			authenticate();
			
			SyncController.engine.authenticate();
			// start request
			channel.open();
			packet = buildHeader(controller.userName, controller.password, "invite", "send_data");
			packet += s;
			packet += "]]END";

			channel.send(packet);
			if (SyncController.engine.isPaused()) {
				throw new CodedException(110, "client cancel");
			}

			response = channel.receive();
			status = response.substring(0, response.indexOf("\n"));
			String str_end_session;
			if (!status.equals("auth:ok")) {
				if (status.startsWith("auth:error")) {
					if (status.indexOf("pass err") != -1) {
						throw new CodedException(108, "auth:error");
					}
					throw new CodedException(111, "auth:not exist");
				}
				throw new CodedException(105, "serve error");
			}
			else {
				str_end_session = "END:SESSION\n";
				response = response.substring(response.indexOf(str_end_session) + str_end_session.length());
			}
			channel.closeConnection();
			return response;
		}
		catch (CodedException e_code) {
			contactStore.close();
			handleException(e_code);
		}
		catch (Exception e) {
			channel.closeStreams();
		}
		finally {
			channel.closeStreams();
		}
		return null;
	}

	/**
	 * Like fetchInvites, but the header is built inline with an extra selectType line set to act.
	 * Each BEGIN:HOTSMS ... END:HOTSMS block in the list is split at its first two colons.
	 */
	public final Vector fetchHotSms(String act)
	{
		
		Vector hotSms = new Vector();
		try {
			

			SyncController.engine.resume();
			
			if (!AppSettings.versionChecked) {
				SyncController.engine.reportUpdating();
				checkRequestLimit();
			}

			if (AppSettings.updateRequired) {
				throw new CodedException(113, "need updata");
			}
			SyncController.engine.connect();
			authenticate();
			SyncController.engine.authenticate();

			channel.open();
			if (userId != null && !userId.equals("")) {
				packet = "BEGIN[[\nuser_id_139=" + userId + "\nuser=" + controller.userName + "\npass=" + 
				controller.password + "\naction=" + "hotsms" + "\ncmd =" + "init" + "\nselectType =" + act + 
				"\nsession_last=" + sessionId + "\n\n";
			}
			else {
				packet = "BEGIN[[\nuser=" + controller.userName + "\npass=" + controller.password + 
				"\naction=" + "hotsms" + "\ncmd =" + "init" + "\nselectType =" + act + "\n\n";
			}
			packet += "]]END";

			ConsoleLog.log("test" + "第一包发出 header=" + maskSecrets(packet));
			channel.send(packet);
			if (SyncController.engine.isPaused()) {
				throw new CodedException(110, "client cancel");
			}
			response = channel.receive();
			if (AppConfig.reencodeUtf8) {
				response = new String(response.getBytes(), "UTF-8");
			}
			ConsoleLog.log("test" + "第一包接受 recvdata:\n" + response);

			status = response.substring(0, response.indexOf("\n"));
			if (status.equals("auth:ok")) {
				String str_end_session = "END:SESSION\n";
				response = response.substring(response.indexOf(str_end_session) + str_end_session.length());
				ConsoleLog.log("recvdata:" + response);
				String str_begin_hotsms_list = "BEGIN:HOTSMS_LIST\n";
				String str_end_hotsms_list = "END:HOTSMS_LIST\n";
				response = response.substring(response.indexOf(str_begin_hotsms_list) + str_begin_hotsms_list.length());
				response = response.substring(0, response.indexOf(str_end_hotsms_list));
				String str_begin_hotsms = "BEGIN:HOTSMS\n";
				String str_end_hotsms = "END:HOTSMS\n";
				while (response.indexOf(str_begin_hotsms) != -1) {
					response = response.substring(response.indexOf(str_begin_hotsms) + str_begin_hotsms.length());
					String tmp = response.substring(0, response.indexOf(str_end_hotsms));
					if (tmp != null && !"".equals(tmp)) {
						String hotsmsInfo[] = new String[3];
						hotsmsInfo[0] = tmp.substring(0, tmp.indexOf(":"));
						tmp = tmp.substring(tmp.indexOf(":") + 1);
						hotsmsInfo[1] = tmp.substring(0, tmp.indexOf(":"));
						tmp = tmp.substring(tmp.indexOf(":") + 1);
						// The third field stops at the first newline in the block, so a:b:c yields
						// a, b and c.
						hotsmsInfo[2] = tmp.substring(0, tmp.indexOf("\n"));
						hotSms.addElement(hotsmsInfo);
					}
					response = response.substring(response.indexOf(str_end_hotsms) + str_end_hotsms.length());
				}
			}
			else {
				if (status.startsWith("auth:error")) {
					if (status.indexOf("pass err") != -1) {
						throw new CodedException(108, "auth:error");
					}
					if (status.indexOf("session err") != -1) {
						throw new CodedException(116, "session:error");
					}
					throw new CodedException(111, "auth:not exist");
				}
				throw new CodedException(105, "serve error");
			}
			
			channel.closeStreams();
			return hotSms;
		}
		catch (CodedException e_code) {
			channel.closeConnection();
			handleException(e_code);
		}
		catch (Exception e) {
			channel.closeStreams();
		}
		return null;
	}

	/**
	 * Sends a callapi/getvcard request and returns the result of VCardParser.parse for each
	 * BEGIN:VCARD...END:VCARD slice after END:SESSION. It returns null after any failure.
	 */
	public final Vector fetchVcards()
	{
		Vector vcards = new Vector();
		try {
			SyncController.engine.resume();
			if (!AppSettings.versionChecked) {
				SyncController.engine.reportUpdating();
				checkRequestLimit();
			}
			if (AppSettings.updateRequired) {
				throw new CodedException(113, "need updata");
			}

			SyncController.engine.connect();
			authenticate();

			SyncController.engine.authenticate();
			channel.open();
			packet = buildHeader(controller.userName, controller.password, "callapi", "getvcard");
			packet += "]]END";
			ConsoleLog.log("第一包发出 header=" + maskSecrets(packet));
			channel.send(packet);
			if (SyncController.engine.isPaused()) {
				throw new CodedException(110, "client cancel");
			}
			response = channel.receive();
			if (AppConfig.reencodeUtf8) {
				response = new String(response.getBytes(), "UTF-8");
			}
			ConsoleLog.log("第一包接受 recvdata:" + response);

			status = response.substring(0, response.indexOf("\n"));
			ConsoleLog.log("authordata:" + status);
			if (status.equals("auth:ok")) {
				String str_end_session = "END:SESSION\n";
				response = response.substring(response.indexOf(str_end_session) + str_end_session.length());
				String cardString = null;
				if (response.indexOf("BEGIN:VCARD") != -1) {
					SyncController.engine.startRecover();
					response = response.substring(response.indexOf("BEGIN:VCARD"));
					while (response.indexOf("BEGIN:VCARD") != -1) {
						// 9 keeps END:VCARD in the slice, and 10 also skips the character after
						// it.
						cardString = response.substring(0, response.indexOf("END:VCARD") + 9);
						vcards.addElement(VCardParser.parse(cardString));
						response = response.substring(response.indexOf("END:VCARD") + 10);
					}
				}
			}
			else {
				if (status.startsWith("auth:error")) {
					if (status.indexOf("pass err") != -1) {
						throw new CodedException(108, "auth:error");
					}
					if (status.indexOf("session err") != -1) {
						throw new CodedException(116, "session:error");
					}
					throw new CodedException(111, "auth:not exist");
				}
				throw new CodedException(105, "serve error");
			}
			
			channel.closeStreams();
			return vcards;
		}
		catch (CodedException e_code) {
			channel.closeConnection();
			handleException(e_code);
		}
		catch (Exception e_code) {
		}
		return null;
	}

	/**
	 * Uploads all local contacts with action recover and the given file name, then adds every
	 * vCard in the reply to the store. It runs no version check or authenticate, so the header
	 * carries the cached ids only if they are already set.
	 */
	public final void recoverFromFile(String filename)
	{
		resetCounters();
		
		try {
			SyncController.engine.resume();
			SyncController.engine.startInit();
			contactStore.open();
			contactTotal = contactStore.countContacts();

			channel.open();
			if (userId != null && !userId.equals("")) {
				packet = "BEGIN[[\nuser_id_139=" + userId + "\nuser=" + controller.userName + "\npass=" + 
				controller.password + "\naction=" + "recover" + "\nfile=" + filename + "\n" + "cmd =" + 
				"send_data" + "\nsession_last=" + sessionId + "\n\n";
			}
			else {
				packet = "BEGIN[[\nuser=" + controller.userName + "\npass=" + controller.password + 
				"\naction=" + "recover" + "\nfile=" + filename + "\n" + "cmd =" + "send_data" + "\n\n";
			}
			

			// As in sync2, the header goes without ]]END; the contacts follow and a lone ]]END
			// closes the packet.
			channel.send(packet);
			SyncController.engine.startDownload();
			contactStore.resetEnumeration();

			while (contactStore.itemEnum.hasMoreElements()) {
				if (SyncController.engine.isPaused()) {
					throw new CodedException(110, "client cancel");
				}
				Contact temp = (Contact) contactStore.itemEnum.nextElement();
				String uid = contactStore.getUid(temp);
				String vcard = contactStore.getVcard(temp);
				String entry = uid + ":" + vcard;
				++sentContacts;
				channel.send(entry);
			}
			channel.send("]]END");
			SyncController.engine.startUpload();
			response = channel.receive();
			
			status = response.substring(0, response.indexOf("\n"));

			if (!status.equals("auth:ok")) {
				if (status.startsWith("auth:error")) {
					if (status.indexOf("pass err") != -1) {
						throw new CodedException(108, "auth:error");
					}
					if (status.indexOf("session err") != -1) {
						throw new CodedException(116, "session:error");
					}
					throw new CodedException(111, "auth:not exist");
				}
				throw new CodedException(105, "serve error");
			}
			else {
				if (response.indexOf("BEGIN:VCARD") != -1) {
					// The stored sync time is set to 0 before the cards are added, so the next
					// sync2 sends last=0.
					SettingsStore settingsStore = new SettingsStore();
					settingsStore.saveLong(0L);
					settingsStore.closeStore();
					SyncController.engine.startRecover();
					response = response.substring(response.indexOf("BEGIN:VCARD"));
					while (response.indexOf("BEGIN:VCARD") != -1) {
						SyncController.engine.startRecover();
						if (SyncController.engine.isPaused()) {
							throw new CodedException(110, "client cancel");
						}
						String cardString = null;
						cardString = response.substring(0, response.indexOf("END:VCARD") + 9);
						contactStore.addContact(cardString);
						response = response.substring(response.indexOf("END:VCARD") + 10);
						// processedChanges counts each vCard added from the reply.
						++processedChanges;
						SyncController.engine.startRecover();
					}
				}
			}
			SyncController.engine.finishDownload();
		}catch (CodedException e) {
			handleException(e);
			
		}catch (Exception e) {
			e.printStackTrace();
			SyncController.engine.reportError(7);
		}finally {
			channel.closeConnection();
			contactStore.close();
		}
	}

	/**
	 * The header ends with a blank line, and the caller appends any body and ]]END. With no
	 * userId, user u and pass p, action upload and cmd init give BEGIN[[, user=u, pass=p,
	 * action=upload, cmd =init and a blank line.
	 */
	private static String buildHeader(String user, String pass, String act, String stat)
	{
		String header = null;
		if (userId != null && !userId.equals("")) {
			header = "BEGIN[[\n" + "user_id_139=" + userId + "\n" + "user=" + user + "\n" + "pass=" + pass + "\n" + "action=" + 
			act + "\n" + "cmd =" + stat + "\n" + "session_last=" + sessionId + "\n\n";
		}
		else {
			header = "BEGIN[[\n" + "user=" + user + "\n" + "pass=" + pass + "\n" + "action=" + act + "\n" + "cmd =" + stat + "\n\n";
		}
		return header;
	}

	// hides the password and session values of a header before it is logged
	private static String maskSecrets(String header)
	{
		// Each key begins with a newline, so it matches only at the start of a line, and only its
		// first occurrence is masked.
		return maskValue(maskValue(header, "\npass="), "\nsession_last=");
	}

	/**
	 * Replaces the value after key up to the next newline, so a line pass=abc becomes pass=***.
	 * With no newline after it, the rest of the text is replaced; an absent key returns the header
	 * unchanged.
	 */
	private static String maskValue(String header, String key)
	{
		int start = header.indexOf(key);
		if (start == -1) {
			return header;
		}
		start += key.length();
		int end = header.indexOf("\n", start);
		if (end == -1) {
			return header.substring(0, start) + "***";
		}
		return header.substring(0, start) + "***" + header.substring(end);
	}
	
	/**
	 * Returns true when a problem has already been handled or reported, such as a failed version
	 * check, a pause or a required update. It returns false when the caller may proceed, and it
	 * opens no sync connection itself.
	 */
	public final boolean checkConnection()
	{
		resetCounters();

		try {
			
			SyncController.engine.resume();

			if (!AppSettings.versionChecked) {
				SyncController.engine.reportUpdating();
				checkRequestLimit();
			}
			if (SyncController.engine.isPaused()) {
				throw new CodedException(110, "client cancel");
			}
			if (AppSettings.updateRequired) {
				throw new CodedException(113, "need updata");
			}
		}catch (CodedException e) {
			contactStore.close();
			handleException(e);
			return true;
		}catch (Exception e) {
			e.printStackTrace();
			channel.closeStreams();
			return true;
		}

		return false;
	}


	/**
	 * Only fills userId and sessionId. A CodedException is reported; any other exception is
	 * rethrown to the caller as code 107.
	 */
	public final synchronized void verifyAccount()
	{
		resetCounters();
		try {
			SyncController.engine.resume();
			SyncController.engine.connect();
			authenticate();
		}
		catch (CodedException e) {
			contactStore.close();
			handleException(e);
		}
		catch (Exception e_code) {
			e_code.printStackTrace();
			channel.closeStreams();
			contactStore.close();
			throw new CodedException(107, "serve error");
		}
	}

	/**
	 * Calls checkUpgrade up to three times; a net_error answer, a request:failed answer, or a
	 * third attempt without request:ok throws 109.
	 */
	private void checkRequestLimit()
	{
		String keys = null;
		String ret = null;

		for (int count = 0; count < 3; count++) {
			if ((ret = channel.checkUpgrade()).equals("net_error")) {
				throw new CodedException(109, "net_error");
			}
			else {
				if (ret.indexOf("\n") >= 0) {
					// A request:ok reply is read as four lines, request:ok, k:v, version:N and
					// url:U. The value of the second line goes into keys and is not used further,
					// the third becomes latestVersion, and the fourth becomes upgradeUrl.
					if ((keys = ret.substring(0, ret.indexOf("\n"))) != null && keys.equals("request:ok")) {
						AppSettings.versionChecked = true;
						ret = ret.substring(ret.indexOf("\n") + 1);
						keys = ret.substring(ret.indexOf(":") + 1, ret.indexOf("\n"));
						
						ret = ret.substring(ret.indexOf("\n") + 1);
						AppSettings.latestVersion = ret.substring(ret.indexOf(":") + 1, ret.indexOf("\n"));
						
						ret = ret.substring(ret.indexOf("\n") + 1);
						AppSettings.upgradeUrl = ret.substring(ret.indexOf(":") + 1, ret.indexOf("\n"));
						
						// Versions are compared as integers: client 5 and latest 7 set
						// updateRequired. A non-numeric value throws NumberFormatException to the
						// caller.
						int s = Integer.parseInt(AppConfig.clientVersion);
						if (!"".equals(AppSettings.latestVersion) && null != AppSettings.latestVersion) {
							if (s < Integer.parseInt(AppSettings.latestVersion)) {
								AppSettings.updateRequired = true;
								return;
							}
							return;
						}
						else {
							// An empty latestVersion leaves the loop without an error and without
							// setting updateRequired.
							break;
						}
					}
					else {
						if (keys != null && keys.equals("request:failed")) {
							throw new CodedException(109, "net_error");
						}
					}
				}
				if (count == 2) {
					throw new CodedException(109, "net_error");
				}
			}
			
		}
	}

	/**
	 * Runs only when userId or sessionId is null or empty and tries fetchMobileUrl up to three
	 * times. A reply without auth_response counts as a failed try, and net_error or a third
	 * failure throws 109.
	 */
	private void authenticate()
	{
		if((null == userId || "".equals(userId)) || (null == sessionId || "".equals(sessionId))){
			String line = null;
			for (int count = 0; count < 3; count++) {
				line = channel.fetchMobileUrl();
					if (line.equals("net_error")) {
						throw new CodedException(109, "net_error");
					}
					if (line.indexOf("<auth_response>") != -1) {
						if (controller.mode.equals("activation")) {
							// The offsets 13, 13, 9 and 10 are the lengths of the opening tags
							// user_id_139, phonenumber, session and password, brackets included.
							userId = line.substring(line.indexOf("<user_id_139>") + 13, line.indexOf("</user_id_139>"));
							controller.userName = line.substring(line.indexOf("<phonenumber>") + 13, line.indexOf("</phonenumber>"));
							sessionId = line.substring(line.indexOf("<session>") + 9, line.indexOf("</session>"));
							controller.currentPassword = line.substring(line.indexOf("<password>") + 10, line.indexOf("</password>"));
							// In activation mode the ids are cached first, and the call then
							// always ends by throwing: 115 when a password came back, otherwise
							// 114.
							if (controller.currentPassword.length() > 0) {
							throw new CodedException(115, "ACTIVE SUCCESS");
							}
							throw new CodedException(114, "ALREADY ACTIVE");
						}
						userId = line.substring(line.indexOf("<user_id_139>") + 13, line.indexOf("</user_id_139>"));
						controller.userName = line.substring(line.indexOf("<phonenumber>") + 13, line.indexOf("</phonenumber>"));
						sessionId = line.substring(line.indexOf("<session>") + 9, line.indexOf("</session>"));
						controller.currentPassword = line.substring(line.indexOf("<password>") + 10, line.indexOf("</password>"));
						// In normal mode, a non-empty password makes the controller show the
						// activation success before the loop ends.
						if (controller.currentPassword.length() > 0) {
							controller.showActivationSuccess();
						}
						break;
					}
					if (count == 2) {
						throw new CodedException(109, "net_error");
					}
			}
		}
	}
}
