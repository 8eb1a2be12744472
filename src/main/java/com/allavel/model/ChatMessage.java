/*
 * A plain holder for one chat line with a sender, an optional recipient and the text; the
 * three-argument form leaves both recipient fields null.
 */
package com.allavel.model;

public class ChatMessage
{
	public String mFromName;
	public String mToName;
	public String mFromId;
	public String mToId;
	public String mContent;
	
	public ChatMessage(String fromname, String fromid, String content)
	{
		this(fromname, fromid, null, null, content);
	}
	
	public ChatMessage(String fromname, String fromid, String toname, String toid, String content)
	{
		mFromName = fromname;
		mToName = toname;
		mFromId = fromid;
		mToId = toid;
		mContent = content;
	}
}
