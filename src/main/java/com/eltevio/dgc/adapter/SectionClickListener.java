/*
 * Opens DGCLbbsMainActivity for the clicked section, reading the section from the adapter's list
 * by position at click time and passing its id, kind and the whole object as extras.
 */
package com.eltevio.dgc.adapter;

import android.content.Intent;
import android.view.View;

import selnotia.lbbs.DGCLbbsMainActivity;
import com.eltevio.dgc.entity.PindaoInfo;

class SectionClickListener implements View.OnClickListener{

	final SectionAdapter adapter;
	final int position;
	
	SectionClickListener ( SectionAdapter adapter, int position ){
		
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		
		PindaoInfo sectionInfo = adapter.sections.get(position);
		
		Intent intent = new Intent();
		
		intent.setClass(adapter.context, DGCLbbsMainActivity.class);
		intent.putExtra("kind_id", sectionInfo.getId());
		intent.putExtra("kind", sectionInfo.getKind());
		intent.putExtra("page", "public_section");
		// Putting the whole PindaoInfo as an extra requires it to be Serializable or Parcelable,
		// the object types putExtra accepts.
		intent.putExtra("from_section_fragment", sectionInfo);
		
		adapter.context.startActivity(intent);
	}
}
