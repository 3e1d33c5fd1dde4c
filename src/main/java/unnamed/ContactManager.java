/*
 * Connects vCard text to the device contact list. open has to run first, because it sets up the
 * list, enumeration and regular-expression helpers that addContact, removeContact and
 * countContacts rely on, and close releases them. addContact turns received text into a 2.1 vCard,
 * imports and commits it, and answers with the new UID. removeContact deletes by UID, and toVcard
 * serializes a contact and on one platform merges its name lines. Errors surface as
 * CodedException, with 102 marking a refused permission wherever that case is caught on its own.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;

import org.apache.regexp.RE;
import org.apache.regexp.RECompiler;

import com.solriLin.AppSettings;

public final class ContactManager {
    private ContactList contactList;
    /**
     * Shared cursor over the list: countContacts drains it and resetEnumeration replaces it, so a
     * count covers only items not yet consumed.
     */
    public Enumeration itemEnum;

    /**
     * Only vcardToBytes uses these helpers, so adding a contact works only between open and close.
     */
    private RECompiler regexCompiler;
    private RE regex;
    private int counter;
    

    /**
     * Must succeed before any other call, because it opens the list read-write and creates the
     * enumeration and regular expression helpers. It returns true or throws.
     */
    public final boolean open() {
    	
        try {
            // 打开通讯录
    	    contactList = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
    	    itemEnum = contactList.items();
    	    regexCompiler = new RECompiler();
    	    regex = new RE();
    	    counter = 0;
	    } catch (PIMException e) {
	    	e.printStackTrace();
	    	// Here a refused permission maps to 102 and any other failure to 101, while the later
	    	// methods report general failures as 107.
	    	throw new CodedException(101, "init error");
	    } catch (java.lang.SecurityException e){
	    	e.printStackTrace();
	    	throw new CodedException(102, "PIM_SECURITY_ERROR");
	    }catch(Exception e){
	    	e.printStackTrace();
	    	throw new CodedException(101, "init error");
	    }
    	return true;
    }

    public final void resetEnumeration() {
    	try {
    		// Cleared first so that, if items() throws, the field is null rather than a spent
    		// enumeration.
    		itemEnum = null;
    		itemEnum = contactList.items();
        } catch(java.lang.SecurityException e){
	    	e.printStackTrace();
	    	throw new CodedException(102, "PIM_SECURITY_ERROR");
        } catch(Exception e){
        	e.printStackTrace();
        	throw new CodedException(107, "resetEnum error");
        }
    }
    

	/**
	 * Counts by consuming itemEnum, so a second call returns 0 unless resetEnumeration runs in
	 * between; the local counter hides the field.
	 */
	public final int countContacts() {
		int counter = 0;
		while (itemEnum.hasMoreElements()) {
			itemEnum.nextElement();
			counter++;
		}
		return counter;
	}
	

	public final void close() {
		try {
			regexCompiler = null;
			regex = null;
			itemEnum = null;
			// The null check makes a second close do nothing beyond clearing fields.
			if (contactList != null) {
				contactList.close();
				contactList = null;
			}
		} catch (PIMException e) {
			e.printStackTrace();
			throw new CodedException(107, "closeContactList error(PIMException):" + e.getMessage());
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new CodedException(102, "closeContactList error(SecurityException):" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodedException(107, "closeContactList error:" + e.getMessage());
		}
	}

    public final String addContact(String data) {
    	System.out.println("addContact data=" + data);
        Contact contact = null,realcontact = null;
        String lastModified="",uid = "";
        byte[] vCard = null;
		ByteArrayInputStream inputStream = null;
		DataInputStream dataInputStream = null;
		String data2 = null;
		try {
			// On the Nokia platform the text is re-read from its default-charset bytes. Elsewhere
			// each char is taken as one byte, so a UTF-8 pair that arrived as chars 0xC3 0xA9
			// becomes the single character é.
			if(AppSettings.platformBand.equals("Nokia"))
				data2 = new String(data.getBytes(),"UTF-8");
			else
				data2 = new String(data.getBytes("ISO-8859-1"),"UTF-8");
			vCard = vcardToBytes(data2);
			inputStream = new ByteArrayInputStream(vCard);
			dataInputStream = new DataInputStream(inputStream);
			
			// vCard转成联系人
			contact = (Contact)PIM.getInstance().fromSerialFormat(dataInputStream, "UTF-8")[0];
			//加入通讯录
			realcontact = contactList.importContact(contact);
			// Only the first item fromSerialFormat returns is imported, and the copy is committed
			// before its UID is read.
			realcontact.commit();
			getVcard(realcontact);
			// 修改时间传空
			lastModified = "";
			uid = getUid(realcontact);
			dataInputStream.close();
			inputStream.close();
			// Answer is the UID, a colon and an empty modification time, so UID 12 gives "12:".
			return uid + ":" + lastModified;
		} catch (PIMException e) {
			e.printStackTrace();
			throw new CodedException(107, "addContact error(PIMException):" + e.getMessage());
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new CodedException(102, "addContact error(SecurityException):" + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodedException(107, "addContact error:" + e.getMessage());
		}
    }
	
	/**
	 * Filters the list with a template holding the UID, then rechecks each hit for exact equality
	 * and removes only the first identical one; no match leaves the list unchanged.
	 */
	public final void removeContact(String uid) {
		Contact contact = null;

		Object cntContact;

        try {
			contact = contactList.createContact();
            contact.addString(Contact.UID, PIMItem.ATTR_NONE, uid);
            Enumeration enumContacts = contactList.items(contact);

            while (enumContacts.hasMoreElements()) {
                    cntContact =  enumContacts.nextElement();
                    if(cntContact == null)	break;
                    if (((Contact)cntContact).getString(Contact.UID,
                            PIMItem.ATTR_NONE).equals(uid)) {
                    	contactList.removeContact((Contact)cntContact);
                        break;
                    }
            }

      } catch(PIMException e) {
    	  e.printStackTrace();
			throw new CodedException(107, "removeContact error(PIMException):" + e.getMessage());
      } catch (SecurityException e) {
			e.printStackTrace();
			throw new CodedException(102, "removeContact error(SecurityException):" + e.getMessage());
	  } catch (Exception e) {
			e.printStackTrace();
			throw new CodedException(107, "removeContact error:" + e.getMessage());
	  }
	}

	public final String getVcard(Contact contact) {
		String string = null;
		System.out.println("getOneContactByVcard");
		string = toVcard(contact);
		return string;
	}

	/**
	 * Any failure here, a SecurityException included, is reported as 107.
	 */
	public final String getUid(Contact contact) {
		String uid = null;
		
		try {
			uid = contact.getString(Contact.UID, PIMItem.ATTR_NONE);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodedException(107, "getUID error:" + e.getMessage());
		}
		return uid;
	}

	/**
	 * Serializes with the first format the platform lists and decodes the result as UTF-8; only on
	 * AppSettings.sonyEricssonPlatform are the name lines rewritten.
	 */
	private String toVcard(Contact contact) {
		String vcContentString = null;
		ByteArrayOutputStream vcBytesStream = new ByteArrayOutputStream();
		DataOutputStream vcDataStream = new DataOutputStream(vcBytesStream);
		try {
			// 联系人转成VCard
			String[] serialFormats = PIM.getInstance().supportedSerialFormats(PIM.CONTACT_LIST);
			PIM.getInstance().toSerialFormat(contact, vcDataStream, "UTF-8", serialFormats[0]);
			byte[] data = vcBytesStream.toByteArray();
			vcContentString = new String(data, "UTF-8");
			DebugLog.getInstance().log("ByVcard=" + vcContentString);
			DebugLog.getInstance().log("end!!!!");
			// 特殊情况单独处理
			if(AppSettings.platformBand.equals(AppSettings.sonyEricssonPlatform)){
				// FN lines become N lines, so the merge below treats every name line alike.
				vcContentString = replaceSection("\nFN;", "\nN;", vcContentString);
				vcContentString = replaceSection("\nFN:", "\nN:", vcContentString);
				String a = vcContentString;
	
				String n = "\n";
				int n1 = -1;
				int n2 = -1;
				int s1, totaline = 0;
				int n11 = -1;
				int skipLine = -1;
	
				s1 = 0;
				String[] str = new String[30];
				String sourceStr = "";
				String temp = "";
				String tempStr = "N;ENCODING=QUOTED-PRINTABLE:"; 
				if(!a.endsWith("\n")) a = new StringBuffer().append(a).append("\n").toString();
						
				for(int i = 0;i<a.length() ;i++){
					String s = null;
					s = a.substring(i,i+1);
					// Each newline closes a line that starts just after the previous newline; n2
					// starts at -1, so the first line begins at 0. Text A, newline, B, newline
					// gives lines A and B, with any carriage returns kept.
					if(s1 <= i && s.compareTo(n) == 0){
						n1 = n2;
						n2 = i;
						s1 = i;
						s = a.substring(n1+1, n2);
						// 行数超出数组长度时扩容
						if (totaline == str.length) {
							String[] bigger = new String[str.length * 2];
							System.arraycopy(str, 0, bigger, 0, str.length);
							str = bigger;
						}
						str[totaline] = s;
						totaline++;
					}
				}
				
				// Marks one line to replace (n11) and one to drop (skipLine); later matches
				// overwrite earlier marks, so at most one of each takes effect.
				for(int i=0;i<totaline;i++){
					String s = str[i];
					
					if(s.startsWith("N:\r") || s.startsWith("N:\n")){
						n11 = i;
						continue;
					}
					if(s.startsWith("N:;;;;")){
						skipLine = i;
						continue;
					}
					if(s.startsWith("N;ENCODING=QUOTED-PRINTABLE:")){
						n1 = s.indexOf(";;;;");
						if(n1 != -1){
							// 28 is the length of the N;ENCODING=QUOTED-PRINTABLE: prefix. A value
							// with ;;;; goes up to it into temp and its line is dropped; otherwise
							// the first such value goes whole into sourceStr and its line is
							// replaced.
							temp = s.substring(28,n1);
							skipLine = i;
						}else{
							if(sourceStr.equals("")){
								sourceStr = s.substring(28);
								n11 = i;
							}
						}
					}
				}
				
				// Example: temp A and sourceStr B give N;ENCODING=QUOTED-PRINTABLE:AB, and with
				// both empty the line reads No name.
				String t1 = temp+sourceStr;
				String tempStr1 = "";
				if(t1.equals("")) tempStr1 = tempStr + "No name";
				else tempStr1 = tempStr +t1;
				String a2 = "";
				// Rejoins the lines with newlines, putting the merged line at n11 and leaving out
				// skipLine; if n11 stayed -1, no merged line appears.
				for(int i = 0;i<totaline;i++){
					if(i == n11){
						a2 = new StringBuffer().append(a2).append(tempStr1+"\n").toString();
						continue;
					}else if(i == skipLine){
						continue;
					}
					a2 = new StringBuffer().append(a2).append(str[i]+"\n").toString();
				}
				vcContentString=a2;
			}
		}catch (PIMException e) {
			e.printStackTrace();
			throw new CodedException(107, "getOneContactByVcard error(PIMException):" + e.getMessage());
		}catch (IOException e) {
			e.printStackTrace();
			throw new CodedException(107, "getOneContactByVcard error(IOException)：" + e.getMessage());
		}
		finally{
			try {
				vcDataStream.close();
				vcBytesStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		DebugLog.getInstance().log("vcContentString=" + vcContentString);
		return vcContentString;
	}

	// vcard收来后，到手机格式
	private byte[] vcardToBytes(String vcContentString) {
		// Turns every newline into CRLF, cuts off the first line and puts BEGIN:VCARD and
		// VERSION:2.1 in its place, then encodes as UTF-8. Text with no newline is kept whole
		// behind the header, and an existing CRLF becomes CR CR LF.
		try {
			// 修正vCard 首行标题
			String totalHeader = null;
			String divider = "\r\n";
			try {				
				this.regex.setProgram(this.regexCompiler.compile("\n"));
				//这是转换成RN
				totalHeader = this.regex.subst(vcContentString, divider, RE.REPLACE_ALL);
			} catch (Exception e) {
				e.printStackTrace();
				throw new CodedException(107, "vcardToContact error");
			}
			String header = "BEGIN:VCARD\r\nVERSION:2.1\r\n";
			vcContentString = totalHeader.substring(totalHeader.indexOf("\n")+ 1);
			String vcStr = header + vcContentString;
			return vcStr.getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			throw new CodedException(107, "vcardToContact error");
		} 
	}

	private static String replaceSection(String sourceStr, String resultStr,
			String targetStr) {
		// A null target gives null. Every occurrence is replaced, and because targetStr is cut
		// after each match, csi stays 0. Example: "\nFN:" to "\nN:" turns "A\nFN:x" into "A\nN:x".
		if (targetStr == null) {
			return null;
		}

		StringBuffer sb = new StringBuffer();
		int csi = 0;
		int index;
		while ((index = targetStr.indexOf(sourceStr)) != -1) {

			sb.append(targetStr.substring(csi, index) + resultStr);
			targetStr = targetStr.substring(index + sourceStr.length());
		}

		sb.append(targetStr);

		return sb.toString();
	}

}
