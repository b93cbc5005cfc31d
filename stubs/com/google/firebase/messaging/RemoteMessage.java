package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase message (Firebase is a push service, not rebuilt here): its data and,
 * when the sender gave one, its notification part.
 */
public class RemoteMessage {
	private final Map<String, String> data;
	private final Notification notification;

	public RemoteMessage(Map<String, String> data, Notification notification) {
		this.data = new HashMap<String, String>(data);
		this.notification = notification;
	}

	public Map<String, String> getData() {
		return data;
	}

	/** Null when the message carries data only. */
	public Notification getNotification() {
		return notification;
	}

	public static class Notification {
		private final String title;
		private final String body;

		public Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
