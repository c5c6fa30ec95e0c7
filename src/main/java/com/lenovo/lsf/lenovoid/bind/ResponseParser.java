/*
 * Turns HTTP response bodies into colon-joined strings or small value objects, using XmlPullParser
 * for XML replies and JSONObject for the JSON ticket reply. Each method reads the whole entity
 * into a string, walks the parse events once and keeps the text of the elements it knows, matching
 * element names case-insensitively. parseStatusResponse and parseCodeUrlResponse pass a Reader to
 * parseStatusXml and parseCodeAndUrl, which can also be called directly. Errors are caught inside
 * each method and end as null, a partly filled object, or the code "USS-0200" rather than being
 * thrown.
 */
package com.lenovo.lsf.lenovoid.bind;

import android.text.TextUtils;

import com.lenovo.lsf.lenovoid.util.Logger;
import com.lenovo.lsf.lenovoid.util.OneKeyInfo;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResponseParser {

	/**
	 * Finds the first TicketInfo element and builds "value:ttl:uid:name" from its Value, TTL and
	 * Userid children, taking the name from Username, or from PrimaryName when Username is absent.
	 * Returns null if Value, TTL or Userid is missing, if no TicketInfo appears, or on a parse
	 * error.
	 */
	public static String parseTicketInfo(HttpResponse response) {
		String value = null;
		String ttl = null;
		String uid = null;
		String username = null;
		String PrimaryName = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();

			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			xp.setInput(reader);

			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				// 2 is XmlPullParser.START_TAG; only start tags are inspected.
				if (eventType == 2) {
					String name = xp.getName();

					if (name.equalsIgnoreCase("TicketInfo")) {
						// Consumes child events until the TicketInfo end tag (3 is END_TAG);
						// nextText leaves the parser on each child's end tag, and those names
						// don't match TicketInfo, so the loop goes on.
						do {
							eventType = xp.next();
							if (eventType == 2) {
								name = xp.getName();
								if (name.equalsIgnoreCase("Value")) {
									value = xp.nextText();
								}
								if (name.equalsIgnoreCase("TTL")) {
									ttl = xp.nextText();
								}
								if (name.equalsIgnoreCase("Userid")) {
									uid = xp.nextText();
								}
								if (name.equalsIgnoreCase("Username")) {
									username = xp.nextText();
								}
								if (name.equalsIgnoreCase("PrimaryName")) {
									PrimaryName = xp.nextText();
								}
							}
						} while (eventType != 3
								|| !xp.getName()
										.equalsIgnoreCase("TicketInfo"));

						// Value, TTL and Userid are required; breaking out of the scan falls
						// through to return null.
						if ((value == null) || (ttl == null) || (uid == null)) {
							break;
						}
						// Example: Value "abc", TTL "3600", Userid "42", no Username, PrimaryName
						// "bob" gives "abc:3600:42:bob".
						if (username == null) {
							return (value + ":" + ttl + ":" + uid + ":" + PrimaryName);
						} else {
							return (value + ":" + ttl + ":" + uid + ":" + username);
						}
					}
				}
				eventType = xp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Parses a JSON ticket response into "tgt:ttl:uid:userName".
	 * 
	 * @param response
	 * @return the ticket string, or null if required fields are missing
	 */
	public static String parseJsonTicket(HttpResponse response) {
		String jTicket = null;
		try {
			String rt = EntityUtils.toString(response
					.getEntity());
			JSONObject json = new JSONObject(rt);
			// optString returns "" for absent keys, so emptiness is the missing-field test;
			// userName isn't required and is appended even when empty, so
			// {"tgt":"t","ttl":"60","uid":"7"} yields "t:60:7:".
			String value = json.optString("tgt");
			String ttl = json.optString("ttl");
			String Userid = json.optString("uid");
			String username = json.optString("userName");
			if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(ttl)
					&& !TextUtils.isEmpty(Userid)) {
					jTicket = value + ":" + ttl + ":" + Userid
							+ ":" + username;
			}
		} catch (Exception exception) {
			// Any read or JSON error is logged and null is returned.
			Logger.log("HttpParser", exception.toString());
		}
		return jTicket;
	}
	
	// 解析Ticket
	public static String parseTicketBasic(HttpResponse response) {
		// Same TicketInfo walk as parseTicketInfo, reading only Value, TTL and Userid into
		// "value:ttl:uid"; the scan stops after the first TicketInfo even when a field is missing,
		// and null is returned in that case.
		String ticket = null;

		String value = null;
		String ttl = null;
		String uid = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();

			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			xp.setInput(reader);

			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == 2) {
					String name = xp.getName();

					if (name.equalsIgnoreCase("TicketInfo")) {
						do {
							eventType = xp.next();
							if (eventType == 2) {
								name = xp.getName();
								if (name.equalsIgnoreCase("Value")) {
									value = xp.nextText();
								}
								if (name.equalsIgnoreCase("TTL")) {
									ttl = xp.nextText();
								}
								if (name.equalsIgnoreCase("Userid")) {
									uid = xp.nextText();
								}
							}
						} while (eventType != 3
								|| !xp.getName()
										.equalsIgnoreCase("TicketInfo"));

						if ((value != null) && (ttl != null) && (uid != null)) {
							ticket = value + ":" + ttl + ":" + uid;
						}
						break;
					}
				}
				eventType = xp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ticket;
	}

	// 解析的响应体是lpst, ust, tgt
	public static String parseStatusResponse(HttpResponse response) {
		// A failure while reading the body returns the same "USS-0200" that parseStatusXml gives
		// when it finds no service ticket.
		String ticket = null;

		try {
			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			ticket = parseStatusXml(reader);
		} catch (Exception e) {
			e.printStackTrace();
			return "USS-0200";
		}

		return ticket;
	}

	/**
	 * Visits every TicketInfo, each naming a ticket in Name with Value and TTL, and keeps
	 * "value:ttl" for the service ticket (Name lpsst in any case, or exactly lpsust) and for
	 * lpstgt. Returns "st:tgt", where a missing tgt prints as "null", or "USS-0200" when no
	 * service ticket was found before the end or before a parse error.
	 */
	public static String parseStatusXml(Reader reader) {
		String st = null;
		String tgt = null;
		
		String ename = null;
		String value = null;
		String ttl = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			xp.setInput(reader);

			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == 2) {
					String name = xp.getName();
					
					if (name.equalsIgnoreCase("TicketInfo")) {
						do {
							eventType = xp.next();
							
							if (eventType == 2) {
								name = xp.getName();
								
								if (name.equalsIgnoreCase("Name")) {
									ename = xp.nextText();
								}
								
								if (name.equalsIgnoreCase("Value")) {
									value = xp.nextText();
								}
								
								if (name.equalsIgnoreCase("TTL")) {
									ttl = xp.nextText();
								}
							}	
						}while (eventType != 3
								|| !xp.getName().equalsIgnoreCase("TicketInfo"));
						
						if(ename != null && value != null && ttl != null) {
							// A later TicketInfo of the same kind overwrites an earlier one; e.g.
							// lpsst "s1"/"600" with lpstgt "t1"/"3600" gives "s1:600:t1:3600".
							if (ename.equalsIgnoreCase("lpsst")) {
								st = value + ":" + ttl;
							} else if (ename.equals("lpsust")) {
								st = value + ":" + ttl;
							} else if (ename.equals("lpstgt")) {
								tgt = value + ":" + ttl;
							}
						}
					}
				}
				eventType = xp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (st != null) {
			return st + ":" + tgt;
		} else {
			return "USS-0200";
		}
	}
	
	
	
	// 返回code，url的响应解析
	public static String parseCodeUrlResponse(HttpResponse response) {
		// Null if reading the body fails; otherwise the result of parseCodeAndUrl.
		String result = null;

		try {
			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			result = parseCodeAndUrl(reader);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Takes the text of the last Code element and appends "#" plus each non-empty url found after
	 * it, so Code "100" and url "x" give "100#x"; any parse error returns null.
	 */
	public static String parseCodeAndUrl(Reader reader) {
		String result = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();
			xp.setInput(reader);

			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == 2) {

					if (xp.getName().equalsIgnoreCase("Code")) {
						result = xp.nextText();

					}

					// After nextText on a Code element the parser sits on its end tag, still named
					// Code, so one start tag can't match both checks.
					if (xp.getName().equalsIgnoreCase("url")) {
						String temp = xp.nextText();
						if (temp != null && !"".equalsIgnoreCase(temp)) {
							result += "#" + temp;
						}
					}
				}

				eventType = xp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = null;
			return result;
		}

		return result;
	}

	/**
	 * Fills an AppCredentials from keyvalue and callbackurl elements, the last of each winning;
	 * the object exists before parsing starts, so an error returns it with only the fields set so
	 * far, never null.
	 */
	public static AppCredentials parseKeyValueResult(HttpResponse response) {
		String keyValue = null;
		String callbackUrl = null;
		AppCredentials ac = new AppCredentials();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();

			Reader reader = new StringReader(EntityUtils.toString(response.getEntity()));
			xp.setInput(reader);

			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == 2) {

					if (xp.getName().equalsIgnoreCase("keyvalue")) {
						keyValue = xp.nextText();
						ac.setAppKey(keyValue);
					}

					if (xp.getName().equalsIgnoreCase("callbackurl")) {
						callbackUrl = xp.nextText();
						ac.setCallbackUrl(callbackUrl);
					}
				}

				eventType = xp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ac;
	}

	/**
	 * Reads username, password, status and flag elements anywhere in the document and returns
	 * "username:password:status:flag", printing a missing part as "null"; a missing or empty
	 * status returns null instead.
	 */
	public static String parseLoginInfo(HttpResponse response) {
		String username = null;
		String password = null;
		String status = null;
		String flag = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();

			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			xp.setInput(reader);

			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// getName is fetched for every event but used only on start tags, where it is the
				// element name.
				String name = xp.getName();

				if (eventType == 2) {
					if (name.equalsIgnoreCase("username")) {
						username = xp.nextText();
					} else if (name.equalsIgnoreCase("password")) {
						password = xp.nextText();
					} else if (name.equalsIgnoreCase("status")) {
						status = xp.nextText();
					} else if (name.equalsIgnoreCase("flag")) {
						flag = xp.nextText();
					}
				}

				eventType = xp.next();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (status == null || status.equals("")) {
			return null;
		}

		return username + ":" + password + ":" + status + ":" + flag;
	}

	/**
	 * Builds a OneKeyInfo from k, ttl and body (the last of each wins) and from every from and to
	 * element, kept in document order in two lists; the object is created only after the walk
	 * completes, so a parse error returns null.
	 */
	public static OneKeyInfo parseOneKeyInfo(HttpResponse response) {
		String queryMessage = null;
		String invalidTime = null;
		OneKeyInfo oneKeyInfo = null;
		ArrayList<String> numberFromList = new ArrayList<String>();
		ArrayList<String> numberSendList = new ArrayList<String>();
		String sendBody = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xp = factory.newPullParser();

			Reader reader = new StringReader(EntityUtils.toString(response
					.getEntity()));
			xp.setInput(reader);

			int eventType = xp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = xp.getName();

				if (eventType == 2) {
					if (name.equalsIgnoreCase("k")) {
						queryMessage = xp.nextText();
					} else if (name.equalsIgnoreCase("ttl")) {
						invalidTime = xp.nextText();
					} else if (name.equalsIgnoreCase("from")) {
						numberFromList.add(xp.nextText());
					} else if (name.equalsIgnoreCase("to")) {
						numberSendList.add(xp.nextText());
					} else if (name.equalsIgnoreCase("body")) {
						sendBody = xp.nextText();
					}
				}

				eventType = xp.next();
			}

			oneKeyInfo = new OneKeyInfo();
			oneKeyInfo.setQueryMessage(queryMessage);
			oneKeyInfo.setInvalidTime(invalidTime);
			oneKeyInfo.setNumberFromList(numberFromList);
			oneKeyInfo.setNumberSendList(numberSendList);
			oneKeyInfo.setSendBody(sendBody);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return oneKeyInfo;

	}
}
