/*
 * ArrayAdapter that shows index entries as rows of a number and a title. Titles live in a static
 * list that is shared by every instance and is also the adapter's backing list, while mIndexNumber
 * holds a parallel per-instance list of positions. setIndexList inserts into both lists at the
 * same index and ClearIndexList empties both, keeping them aligned. Neither calls
 * notifyDataSetChanged.
 */
package jp.co.welvimex.android.epubviewer.libs.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.telbevo.reader2.R;

public class IndexAdapter extends ArrayAdapter<String> {
	/**
	 * Static, so titles added through one adapter appear in every other instance.
	 */
	private static ArrayList<String> mIndexList = new ArrayList<String>();
	private ArrayList<Integer> mIndexNumber = new ArrayList<Integer>();


	public IndexAdapter(Context context){
		// ArrayAdapter reads its count and items from this same list, so edits to mIndexList
		// change what the adapter reports.
		super(context, R.layout.index_row, mIndexList);

	}
	
	public void  ClearIndexList(){
		if(mIndexList != null && mIndexNumber != null ) {
			mIndexList.clear();
			mIndexNumber.clear();
		}
	}

	public ArrayList<String> getIndexList(){
		return mIndexList;
	}

	public ArrayList<Integer> getIndexNumber(){
		return mIndexNumber;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater layoutInflater =LayoutInflater.from(getContext());
		View lView = layoutInflater.inflate(R.layout.index_row,null);
		
		TextView indexNumber = (TextView) lView.findViewById(R.id.idIndexNumber);
		TextView indexTitle = (TextView) lView.findViewById(R.id.idIndexTitle);
		
	
		// The number shown is the row position, not the value stored in mIndexNumber.
		indexNumber.setText(String.valueOf(position));
		indexTitle.setText(mIndexList.get(position));

		return lView;
	}

	public void setIndexList(int indexId,String indesstr,int position) 
	{if(mIndexList != null && mIndexNumber != null ) {
		// Inserting at an index shifts later entries; indexId must be between 0 and the current
		// size, or IndexOutOfBoundsException is thrown.
		mIndexList.add(indexId, indesstr);
		mIndexNumber.add(indexId, position);
	}
	}
}
