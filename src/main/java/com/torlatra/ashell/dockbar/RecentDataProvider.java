/*
 * Reads recent calls, SMS messages, recently used apps and browser history from platform content
 * providers and the activity manager, turning each entry into a record object for the dockbar. The
 * cursor-based readers walk rows newest first, cap their reading at twenty per query, and skip
 * rows that throw while being converted, so one bad row does not end the list. Calls and messages
 * share helpers that resolve the phone number to a contact, load a downscaled contact photo, and
 * fall back to a placeholder image and a formatted number when no contact matches. The delete
 * methods remove one message or call by id and report whether any row went away.
 */
package com.torlatra.ashell.dockbar;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Browser;
import android.provider.CallLog;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import com.torlatra.ashell.R;
import com.torlatra.common.util.DateUtil;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RecentDataProvider {
	/**
	 * For calls, messages per mailbox and apps these count converted records, but for sites they
	 * count history rows with a host, repeated hosts included.
	 */
	private static final int RECENT_CALLS_LIMIT = 20;
	private static final int RECENT_MESSAGES_LIMIT = 20;
	private static final int RECENT_SITES_LIMIT = 20;
	private static final int RECENT_APPS_LIMIT = 20;

	public static List<CallRecord> getRecentCalls(Context context) {
		List<CallRecord> result = new ArrayList<CallRecord>();
		try {
			Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls._ID,
					CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE }, null,
					null, CallLog.Calls.DEFAULT_SORT_ORDER);
			if (cursor != null) {
				cursor.moveToFirst();
				int counter = 0;
				// Rows whose conversion throws are skipped without counting, so up to twenty good
				// records come back even if some rows fail.
				while (!cursor.isAfterLast() && counter < RECENT_CALLS_LIMIT) {
					CallRecord cr;
					try {
						cr = getCallRecord(cursor, context);
					} catch (Exception e) {
						e.printStackTrace();
						cursor.moveToNext();
						continue;
					}
					counter++;
					result.add(cr);
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static List<MessageRecord> getRecentMessages(Context context) {
		ArrayList<MessageRecord> result = new ArrayList<MessageRecord>();
		try {
			// Sent messages are read first and tagged with type 2, inbox messages afterwards with
			// type 1, each mailbox up to twenty, so the merged list can hold forty entries.
			Uri sentURI = Uri.parse("content://sms/sent");
			Cursor sentCursor = context.getContentResolver().query(sentURI, new String[] { "_id", "address", "body", "date" },
					null, null, "date Desc");

			if (sentCursor != null) {
				sentCursor.moveToFirst();

				int counter = 0;
				while (!sentCursor.isAfterLast() && counter < RECENT_MESSAGES_LIMIT) {
					MessageRecord mrSent;
					try {
						mrSent = getMessageRecord(sentCursor, context, 2);
					} catch (Exception e) {
						sentCursor.moveToNext();
						continue;
					}
					counter++;
					result.add(mrSent);
					sentCursor.moveToNext();
				}
				sentCursor.close();

				Uri receivedURI = Uri.parse("content://sms/inbox");
				// A null projection returns every column, of which getMessageRecord reads _id,
				// address, body and date.
				Cursor receivedCursor = context.getContentResolver().query(receivedURI, null, null, null, "date Desc");

				if (receivedCursor != null) {
					receivedCursor.moveToFirst();
					counter = 0;
					while (!receivedCursor.isAfterLast() && counter < RECENT_MESSAGES_LIMIT) {
						MessageRecord mrReceived;
						try {
							mrReceived = getMessageRecord(receivedCursor, context, 1);
						} catch (Exception e) {
							receivedCursor.moveToNext();
							continue;
						}
						counter++;
						result.add(mrReceived);
						receivedCursor.moveToNext();
					}
					receivedCursor.close();

					// newest messages first
					Collections.sort(result, new Comparator<MessageRecord>() {

						@Override
						public int compare(MessageRecord object1, MessageRecord object2) {
							// Arguments are compared in reverse: a message at 10:00 against one at
							// 09:00 yields a negative result, so the 10:00 message sorts ahead.
							return object2.getDate().compareTo(object1.getDate());
						}

					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static List<ApplicationRecord> getRecentApps(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most twenty tasks; the loop's own cap repeats that limit.
		List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(RECENT_APPS_LIMIT, 0);

		ArrayList<ApplicationRecord> result = new ArrayList<ApplicationRecord>();
		for (int n = 0; n < recentTasks.size()&&n<RECENT_APPS_LIMIT; n++) {
			// A task whose intent no longer resolves, e.g. of an uninstalled app, has no package.
			ComponentName resolved = recentTasks.get(n).baseIntent.resolveActivity(context.getPackageManager());
			String packageName = resolved != null ? resolved.getPackageName() : null;
			String className = resolved != null ? resolved.getClassName() : null;

			if (packageName != null) {
			// Tasks belonging to the com.torlatra.ashell package are left out.
			if (!packageName.equals("com.torlatra.ashell")) {
				ApplicationRecord apprecord = new ApplicationRecord();

				ActivityInfo info = recentTasks.get(n).baseIntent.resolveActivityInfo(context.getPackageManager(), 0);

								apprecord.setClassName(className);
				apprecord.setPackageName(packageName);
				// The package's launcher intent is preferred; when it has none, an explicit
				// ACTION_MAIN intent to the resolved activity is built so the task can still be
				// reopened.
				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
				
				if(launchIntent==null && className!=null && packageName!=null){
					launchIntent = new Intent(Intent.ACTION_MAIN);
					launchIntent.setComponent(new ComponentName(packageName,className));
				}

				// The record is only added inside this branch, so a task with no usable launch
				// intent is dropped entirely.
				if(launchIntent!=null){				
					apprecord.setLaunchIntent(launchIntent);

				

				// The icon comes from the application owning the activity; without activity info a
				// stock star icon is used.
				if (info != null) {
					apprecord.setIcon(info.applicationInfo.loadIcon(context.getPackageManager()));
				} else {
					apprecord.setIcon(context.getResources().getDrawable(android.R.drawable.star_big_on));
				}

				// If the package cannot be found the exception is ignored and setName is never
				// called, so the record keeps whatever name it began with, which also becomes its
				// galleryId.
				try {
					apprecord.setName(context.getPackageManager()
							.getApplicationLabel(
									context.getPackageManager().getApplicationInfo(apprecord.getPackageName(),
											PackageManager.GET_META_DATA)).toString());
				} catch (PackageManager.NameNotFoundException e1) {
				}

				// App records show their icon in the gallery, carry no date and report memory as
				// 0.
				apprecord.setGalleryImage(apprecord.getIcon());
				apprecord.setDate(null);
				apprecord.setGalleryId(apprecord.getName());
				apprecord.setMemory(0);

				result.add(apprecord);
				}
			}
			}
		}

		return result;
	}

	public static List<SiteRecord> getRecentSites(Context context) {
		ArrayList<SiteRecord> result = new ArrayList<SiteRecord>();
		ArrayList<String> hosts = new ArrayList<String>();

		// The selection "bookmark != 1" keeps history rows that are not bookmarks, sorted by visit
		// date newest first.
		Cursor sitesCursor = context.getContentResolver().query(Browser.BOOKMARKS_URI, null, "bookmark != 1", null,
				Browser.BookmarkColumns.DATE + " DESC");
		if (sitesCursor != null && sitesCursor.moveToFirst()) {
			int rowsRead = 0;
			while (!sitesCursor.isAfterLast() && rowsRead < RECENT_SITES_LIMIT) {
				SiteRecord siteRecord = new SiteRecord();

				URI rawURI;
				// Unparsable URLs are skipped and, like host-less URLs below, do not count toward
				// the row limit.
				try {
					rawURI = URI.create(sitesCursor.getString(sitesCursor.getColumnIndex(Browser.BookmarkColumns.URL)));
				} catch (Exception e) {
					sitesCursor.moveToNext();
					continue;
				}

				if (rawURI.getHost() == null) {
					sitesCursor.moveToNext();
					continue;
				}
				// only one entry per host
				if (!hosts.contains(rawURI.getHost())) {
					// Because rows arrive newest first, the record kept for each host is its
					// latest visit; three visits to one host yield a single record with the newest
					// title and date.
					hosts.add(rawURI.getHost());
					siteRecord.setUrl(sitesCursor.getString(sitesCursor.getColumnIndex(Browser.BookmarkColumns.URL)));
					siteRecord.setTitle(sitesCursor.getString(sitesCursor.getColumnIndex(Browser.BookmarkColumns.TITLE)));
					siteRecord.setName(rawURI.getHost());

					// The date column is read as text and parsed as epoch milliseconds; nothing in
					// this method catches a non-numeric value.
					siteRecord.setDate(new Date(Long.parseLong(sitesCursor.getString(sitesCursor
							.getColumnIndex(Browser.BookmarkColumns.DATE)))));

					// A favicon blob, when present, is decoded into a bitmap; rows without one get
					// the stock star icon.
					byte[] data = sitesCursor.getBlob(sitesCursor.getColumnIndex(Browser.BookmarkColumns.FAVICON));

					if (data != null) {
						siteRecord.setIcon(new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length)));
					} else {
						siteRecord.setIcon(context.getResources().getDrawable(android.R.drawable.star_big_on));
					}

					result.add(siteRecord);
				}
				siteRecord.setGalleryImage(siteRecord.getIcon());
				// The counter advances for every row with a host, including repeats of a host
				// already listed, so fewer than twenty distinct sites may come back.
				rowsRead++;
				sitesCursor.moveToNext();
			}
		}
		// The cursor is closed whether or not it held any rows.
		if (sitesCursor != null)
			sitesCursor.close();
		return result;
	}

	public static boolean deleteMessage(Context context, String id) {
		// Stays -1 when the delete throws, so a failure and a zero-row delete both return false.
		int result = -1;
		try {
			Uri messageUri = Uri.parse("content://sms/" + id);
			result = context.getContentResolver().delete(messageUri, null, null);
		} catch (Exception e) {
		}
		return result > 0;
	}
	
	public static boolean deleteCall(Context context, String id) {
		int result = -1;
		try {
			// The id is bound as a selection argument rather than spliced into the selection text.
			result = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_ID=?", new String[] { id });
		} catch (Exception e) {
		}
		return result > 0;
	}

	private static MessageRecord getMessageRecord(Cursor cursor, Context context, int messageType) throws Exception {
		MessageRecord mr = new MessageRecord();
		String phone = cursor.getString(cursor.getColumnIndex("address"));
		// The number is URL-encoded and appended to the phone lookup filter URI, which matches
		// contacts by phone number.
		Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
		Cursor contactInfoCursor = context.getContentResolver().query(contactUri, new String[] { PhoneLookup.DISPLAY_NAME,
				PhoneLookup.LOOKUP_KEY, PhoneLookup._ID }, null, null, null);

		Drawable photo = null;
		// Only the first matching contact is read, and photo, name and lookup key are each taken
		// only when their column is non-null; with no match, the formatted number serves as the
		// name.
		if (contactInfoCursor.moveToFirst()) {
			if (!contactInfoCursor.isNull(contactInfoCursor.getColumnIndex(PhoneLookup._ID))) {
				long userId = contactInfoCursor.getLong(contactInfoCursor.getColumnIndex(PhoneLookup._ID));
				photo = getPhoto(context, userId);
			}

			if (!contactInfoCursor.isNull(contactInfoCursor.getColumnIndex(PhoneLookup.DISPLAY_NAME))) {
				mr.setName(contactInfoCursor.getString(contactInfoCursor.getColumnIndex(PhoneLookup.DISPLAY_NAME)));
			}

			if (!contactInfoCursor.isNull(contactInfoCursor.getColumnIndex(PhoneLookup.LOOKUP_KEY))) {
				mr.setContactId(contactInfoCursor.getString(contactInfoCursor.getColumnIndex(PhoneLookup.LOOKUP_KEY)));
			}
		} else {
			mr.setName(formatNumber(phone));
			mr.setContactId(null);
		}

		contactInfoCursor.close();

		// Set before the placeholder is applied, so the gallery image stays null for a contact
		// without a photo while the list photo falls back to unknown_contact.
		mr.setGalleryImage(photo);

		if (photo == null) {
			photo = context.getResources().getDrawable(R.drawable.unknown_contact);
		}

		mr.setPhoto(photo);

		// The SMS date column is epoch milliseconds stored as text; a non-numeric value throws,
		// and the caller then skips the row.
		mr.setDate(new Date(Long.valueOf(cursor.getString(cursor.getColumnIndex("date")))));
		mr.setRichDate(DateUtil.formatRecentDate(context, mr.getDate()));
		mr.setRichTime(DateUtil.formatRecentTime(context, mr.getDate()));

		mr.setText(cursor.getString(cursor.getColumnIndex("body")));

		mr.setId(cursor.getString(cursor.getColumnIndex("_id")));
		mr.setNumber(phone);
		// 2 for sent and 1 for inbox, as passed in by getRecentMessages.
		mr.setType(messageType);
		// Follows the display name, which is the formatted number when no contact matched.
		mr.setGalleryId(mr.getName());

		return mr;
	}

	private static Drawable getPhoto(Context context, long userId) throws Exception {
		ContentResolver cr = context.getContentResolver();
		Drawable photo = null;

		Uri photoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, userId);
		InputStream input = Contacts.openContactPhotoInputStream(cr, photoUri);

		if (input != null) {
			// read bounds first to scale the photo down to the dockbar size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, options);
			// The bounds pass consumes the stream, so it is closed here and opened again before
			// the real decode.
			input.close();

			options.inJustDecodeBounds = false;
			// Height over the dockbar photo size in pixels: 480 px over 96 px gives 5, which the
			// decoder rounds down to 4, while a photo smaller than the target gives 0 and is
			// decoded at full size.
			options.inSampleSize = options.outHeight / context.getResources().getDimensionPixelSize(R.dimen.dockbar_photo);

			input = Contacts.openContactPhotoInputStream(cr, photoUri);
			photo = new BitmapDrawable(BitmapFactory.decodeStream(input, null, options));
			if (input != null)
				input.close();
		}

		// Null when the contact has no photo stream.
		return photo;
	}

	private static CallRecord getCallRecord(Cursor cursor, Context context) throws Exception {
		CallRecord cr = new CallRecord();
		String phone = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
		Cursor contactCursor = context.getContentResolver().query(uri, new String[] { PhoneLookup.LOOKUP_KEY, PhoneLookup._ID }, null,
				null, null);

		Drawable photo = null;
		// Only the first matching contact is read; its id gives the photo and its lookup key the
		// contactId, while the name comes from the call log's cached name instead.
		if (contactCursor.moveToFirst()) {
			if (!contactCursor.isNull(contactCursor.getColumnIndex(PhoneLookup._ID))) {
				long userId = contactCursor.getLong(contactCursor.getColumnIndex(PhoneLookup._ID));
				photo = getPhoto(context, userId);
			}
			if (!contactCursor.isNull(contactCursor.getColumnIndex(PhoneLookup.LOOKUP_KEY))) {
				cr.setContactId(contactCursor.getString(contactCursor.getColumnIndex(PhoneLookup.LOOKUP_KEY)));
			}
		} else {
			cr.setContactId(null);
		}
		contactCursor.close();

		// Left null without a contact photo; only the list photo falls back to the placeholder.
		cr.setGalleryImage(photo);

		if (photo == null) {
			photo = context.getResources().getDrawable(R.drawable.unknown_contact);
		}

		cr.setPhoto(photo);
		cr.setNumber(phone);
		// Three cases: no cached name and a hidden number shows the number_hidden text with an
		// empty number; no cached name otherwise leaves the name empty and shows the formatted
		// number; a cached name shows both.
		if (cursor.isNull(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME))) {
			// "-1" marks a hidden caller number
			if(phone.equals("-1")){
				cr.setName(context.getResources().getString(R.string.number_hidden));
				cr.setRichNumber("");
				
			}else{
				cr.setRichNumber(formatNumber(phone));
				cr.setName("");
			}
		} else {
			cr.setName(cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME)));
			cr.setRichNumber(formatNumber(phone));
		}

		cr.setDuration(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION)));
		// Renders whole minutes and remaining seconds with ' and '' marks; 125 seconds gives
		// "2'5''", with no zero padding.
		cr.setRichDuration(String.valueOf((cr.getDuration() / 60)) + "\'" + String.valueOf((cr.getDuration() % 60)) + "\'\'");
		cr.setDate(new Date(Long.valueOf(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE)))));
		cr.setRichDate(DateUtil.formatRecentDate(context, cr.getDate()));
		cr.setRichTime(DateUtil.formatRecentTime(context, cr.getDate()));
		cr.setGalleryId(cr.getName());
		// This raw CallLog type drives RecentCallsAdapter's filter and row styling.
		cr.setType(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)));
		cr.setId(cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID)));

		return cr;
	}
	
	// Splits a purely numeric number into space-separated groups; other strings are returned unchanged.
	static String formatNumber(String str){
		StringBuilder sb = new StringBuilder(str);
		
		// Any character other than a digit or '+' returns the input unchanged, as with "555-1234";
		// an empty string passes through as empty.
		for (int i=0;i<str.length();i++){ 
			if (!(Character.isDigit(str.charAt(i))||str.charAt(i)=='+')) {
				return str;
			}
		}

		// Spaces go in from the right end leftward, at positions counted on the original string;
		// each insert lies left of the earlier ones, so none shifts another. "0123456789" gets
		// spaces at 8, 6 and 3, giving "012 345 67 89"; anything under five characters is left as
		// is.
		if (str.length() >= 5) {
			sb.insert(str.length() - 2, ' ');
			if (str.length() > 4) {
				sb.insert(str.length() - 4, ' ');
			}
			if (str.length() > 7) {
				sb.insert(str.length() - 7, ' ');
			}
			if (str.length() > 10) {
				sb.insert(str.length() - 10, ' ');
			}
			str = sb.toString();
		}

		return str;
	}
}
