package ge.dariex.dariex_distribution.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.adapters.FR_Photos_Adapter;
import ge.dariex.dariex_distribution.alerts.AlertDialogs;
import ge.dariex.dariex_distribution.alerts.dxToast;
import ge.dariex.dariex_distribution.interfaces.Photo_ItemObj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The photos of a document, placed by a <fragment android:id="@+id/txt_photos"> tag in the layout
 * of a document page and found through the activity's support fragment manager.
 * The host reads and replaces PhotosArrayList and calls invalidate() after replacing it. The add
 * button takes a photo with the camera, a click on a photo edits its comment and a long click
 * removes it. Nothing is saved here; the document saves the list with its bo.Photos.
 */
public class Fr_photos extends Fragment {

	static final int REQUESTCODE_TAKE_PHOTO = 1;

	public ArrayList<Photo_ItemObj> PhotosArrayList = new ArrayList<Photo_ItemObj>();

	ListView lvList_Photos;
	ImageButton btn_add_Photos;
	FR_Photos_Adapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fr_photos, container, false);

		lvList_Photos = (ListView) rootView.findViewById(R.id.lvList_Photos);
		btn_add_Photos = (ImageButton) rootView.findViewById(R.id.btn_add_Photos);

		btn_add_Photos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				take_photo();
			}
		});

		lvList_Photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				edit_comment(position);
			}
		});

		lvList_Photos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				delete_photo(position);
				return true;
			}
		});

		invalidate();
		return rootView;
	}

	/**
	 * Shows PhotosArrayList again; call it after replacing the list. Before the view exists it
	 * only makes sure the list is not null.
	 */
	public void invalidate() {
		if (PhotosArrayList == null) {
			PhotosArrayList = new ArrayList<Photo_ItemObj>();
		}
		if (lvList_Photos == null || getActivity() == null) {
			return;
		}
		adapter = new FR_Photos_Adapter(getActivity(), R.layout.fr_photos_item, PhotosArrayList);
		lvList_Photos.setAdapter(adapter);
	}

	void take_photo() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivityForResult(intent, REQUESTCODE_TAKE_PHOTO);
		} else {
			dxToast.show(getActivity(), "Camera Unavailable");
		}
	}

	/**
	 * The camera returns a small bitmap in the "data" extra; it becomes a new photo (_id 0, so the
	 * next save inserts it) dated now.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_TAKE_PHOTO && resultCode == Activity.RESULT_OK
				&& data != null && data.getExtras() != null) {
			Object image = data.getExtras().get("data");
			if (image instanceof Bitmap) {
				Photo_ItemObj photo = new Photo_ItemObj();
				photo._id = 0;
				photo.Comment = "";
				photo.Image = (Bitmap) image;
				photo.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				if (PhotosArrayList == null) {
					PhotosArrayList = new ArrayList<Photo_ItemObj>();
				}
				PhotosArrayList.add(photo);
				invalidate();
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	void edit_comment(final int position) {
		final Photo_ItemObj photo = PhotosArrayList.get(position);

		final EditText txtComment = new EditText(getActivity());
		txtComment.setText(photo.Comment == null ? "" : photo.Comment);

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.photos)
				.setView(txtComment)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						photo.Comment = txtComment.getText().toString();
						adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	void delete_photo(final int position) {
		final AlertDialogs alert = new AlertDialogs(getActivity());
		alert.MessageEx(getResources().getString(R.string.Delete_record), getResources().getString(R.string.Are_you_sure));
		alert.setClickedEventListener(new AlertDialogs.OnClickedEventListener() {
			@Override
			public void onEvent() {
				if (alert.Dialogresult == 1 && position < PhotosArrayList.size()) {
					PhotosArrayList.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
