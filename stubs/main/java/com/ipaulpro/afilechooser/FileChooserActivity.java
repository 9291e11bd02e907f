/*
 * Stand-in for FileChooserActivity of the aFileChooser library (ipaulpro), which no Maven
 * repository serves. Written from its one caller here (EapCertUploadActivity): a plain file
 * browser that starts at the "path" extra, lists folders and the files whose extension is in the
 * EXTRA_FILTER_INCLUDE_EXTENSIONS extra, and returns the tapped file as a file Uri.
 */
package com.ipaulpro.afilechooser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lists one folder at a time. Tapping a folder opens it, Back returns to the folder opened
 * before it, and tapping a file finishes with RESULT_OK and the file's Uri as data.
 */
public class FileChooserActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final String PATH = "path";
	private static final String EXTRA_FILTER_INCLUDE_EXTENSIONS =
			"com.ipaulpro.afilechooser.EXTRA_FILTER_INCLUDE_EXTENSIONS";

	private final List<File> mOpenedFolders = new ArrayList<File>();
	private final List<File> mEntries = new ArrayList<File>();
	private ArrayAdapter<String> mAdapter;
	private List<String> mExtensions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mExtensions = getIntent().getStringArrayListExtra(EXTRA_FILTER_INCLUDE_EXTENSIONS);
		String path = getIntent().getStringExtra(PATH);
		ListView list = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		setContentView(list);
		open(path != null ? new File(path) : Environment.getExternalStorageDirectory());
	}

	private void open(File folder) {
		mOpenedFolders.add(folder);
		setTitle(folder.getAbsolutePath());
		mEntries.clear();
		mAdapter.clear();
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files)
				if (file.isDirectory())
					add(file, file.getName() + "/");
			for (File file : files)
				if (file.isFile() && isIncluded(file.getName()))
					add(file, file.getName());
		}
	}

	private void add(File file, String label) {
		mEntries.add(file);
		mAdapter.add(label);
	}

	private boolean isIncluded(String name) {
		if (mExtensions == null)
			return true;
		int dot = name.lastIndexOf('.');
		return dot >= 0 && mExtensions.contains(name.substring(dot).toLowerCase(Locale.US));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		File file = mEntries.get(position);
		if (file.isDirectory()) {
			open(file);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (mOpenedFolders.size() > 1) {
			mOpenedFolders.remove(mOpenedFolders.size() - 1);
			open(mOpenedFolders.remove(mOpenedFolders.size() - 1));
		} else {
			super.onBackPressed();
		}
	}
}
