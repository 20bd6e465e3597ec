/*
 * Callback that receives the adapter position of a tapped row.
 */
package com.evretra.companyprofile.adapter;

public interface ClickListener {
    void onClick(int position);
}
