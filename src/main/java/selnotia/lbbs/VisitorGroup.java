/*
 * One group of visitors, with its tips text and the bound that sets which visitors belong to it.
 */
package selnotia.lbbs;

import selnotia.pindao.VisitorItem;

import java.util.ArrayList;

/**
 * 按时间、名次或距离分出的一组访客。
 */
public class VisitorGroup {
	public String tips;
	/** 本组的界限：起始时间、名次或距离 */
	public long limit;
	public ArrayList<VisitorItem> visitors;
}
