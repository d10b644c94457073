/*
 * Turns the tapped index into the label at that index in the items array, so the array must be the
 * same one the dialog was built from. It then submits that label as the reason for the stored
 * position.
 */
package com.eltevio.dgc.adapter;

import android.content.DialogInterface;

class ReportReasonListener implements DialogInterface.OnClickListener{

	final HotPostsAdapter adapter;
	
	final int position;
	final String []items;
	
	ReportReasonListener(HotPostsAdapter adapter,int position,String []items ){
		
		this.adapter = adapter;
		this.position = position;
		this.items=  items;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		adapter.submitAction(position, 1,items[which]);
	}
}
