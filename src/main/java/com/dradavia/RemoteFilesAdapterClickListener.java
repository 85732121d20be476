/*
 * Click handler for one row of the remote files list. It keeps the row's name, icon and size
 * views, its layout, the row view, the model and the path given at construction. On each click it
 * forwards them, with the clicked view, to the adapter's onRowItemClick, so each listener stays
 * bound to the row it was made for.
 */
package com.dradavia;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class RemoteFilesAdapterClickListener implements View.OnClickListener {
  public final remoteFiles.Adapter adapter;
  public final TextView nameView;
  public final String path;
  public final remoteFiles.Model model;
  public final View rowView;
  public final ImageView iconView;
  public final RelativeLayout layout;
  public final TextView sizeView;

  public RemoteFilesAdapterClickListener(remoteFiles.Adapter adapter, TextView nameView, String path, remoteFiles.Model model, View rowView, ImageView iconView, RelativeLayout layout, TextView sizeView) {
    this.adapter = adapter;
    this.nameView = nameView;
    this.path = path;
    this.model = model;
    this.rowView = rowView;
    this.iconView = iconView;
    this.layout = layout;
    this.sizeView = sizeView;
  }

  @Override
  public final void onClick(View view) {
    this.adapter.onRowItemClick(this.nameView, this.path, this.model, this.rowView, this.iconView, this.layout, this.sizeView, view);
  }
}
