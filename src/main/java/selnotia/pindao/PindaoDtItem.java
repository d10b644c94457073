/*
 * A plain pair that PindaoDTActivity.bindViews fills and then hands to PindaoDtAdapter.
 */
package selnotia.pindao;

import java.util.ArrayList;

/**
 * 首页的一节：标题和这一节的频道。
 */
public class PindaoDtItem {
	public String title;
	public ArrayList<PindaoInfo2> items;
}
