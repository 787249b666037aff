/*
 * Empty class with no fields or methods; MessageListAdapter_Old lists instances of it.
 */
package com.bralerio.chat;

public class MessageListModel {
}
