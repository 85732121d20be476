/*
 * Click handler for one connections-tab row. It keeps the adapter, the row's model and its
 * hostView, portView, userView, passView and cidView text views from construction. On each click
 * it passes all of them, plus the clicked view, to the adapter's onItemViewClick.
 */
package com.dradavia;

import android.view.View;
import android.widget.TextView;

public final class ConnectionsTabAdapterClickListener implements View.OnClickListener {
  public final connectionsTab.Adapter adapter;
  public final connectionsTab.Model model;
  public final TextView hostView;
  public final TextView portView;
  public final TextView userView;
  public final TextView passView;
  public final TextView cidView;
  public ConnectionsTabAdapterClickListener(connectionsTab.Adapter adapter, connectionsTab.Model model, TextView hostView, TextView portView, TextView userView, TextView passView, TextView cidView) {
    this.adapter = adapter;
    this.model = model;
    this.hostView = hostView;
    this.portView = portView;
    this.userView = userView;
    this.passView = passView;
    this.cidView = cidView;
  }

  @Override
  public final void onClick(View view) {
    this.adapter.onItemViewClick(this.model, this.hostView, this.portView, this.userView, this.passView, this.cidView, view);
  }
}
