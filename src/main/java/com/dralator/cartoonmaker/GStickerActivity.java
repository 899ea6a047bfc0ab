/*
 * Lists the files under the assets "icons" folder in a grid. Tapping one finishes with RESULT_OK,
 * a "type" of "image" and a "value" of the icon's asset path. If listing the assets throws
 * IOException, the grid is left without an adapter.
 */
package com.dralator.cartoonmaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanrinia.photo.app.R;

import java.io.IOException;

public class GStickerActivity extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stickerlist);
		try
		{
			GAssetIconArrayAdapter adapter = new GAssetIconArrayAdapter(getBaseContext(), 0);
			
			
			String[] filelist = getAssets().list("icons");
			for (int i = 0; i < filelist.length; i++)
			{
				adapter.add(filelist[i]);
			}
			
			GridView gv = (GridView) findViewById(R.id.stickerlist);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Superseded by the setResult call below, which adds the result data.
					setResult(Activity.RESULT_OK);
					Intent result = new Intent();
					result.putExtra("type", "image");
					result.putExtra("value", "icons/" + parent.getAdapter().getItem(position));
					setResult(Activity.RESULT_OK, result);
					finish();
				}
			});
			gv.setAdapter(adapter);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

}
