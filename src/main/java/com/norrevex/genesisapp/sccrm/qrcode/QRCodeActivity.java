/*
 * Shows the QR code image kept by QrCodeService, with a close button that finishes the activity.
 */
package com.norrevex.genesisapp.sccrm.qrcode;

import android.os.Bundle;
import android.widget.ImageView;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.shared.GenesisBaseActivity;

import mb.android.kits.sccrm.service.QrCodeService;

/**
 * The code of the last check-in, to show at the check-in station.
 */
public class QRCodeActivity extends GenesisBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        ((ImageView) findViewById(R.id.qrCodeImage)).setImageBitmap(new QrCodeService().getStoredCodeImage());
        findViewById(R.id.qrCodeClose).setOnClickListener(view -> finish());
    }
}
