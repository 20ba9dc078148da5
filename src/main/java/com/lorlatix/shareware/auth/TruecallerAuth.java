/*
 * Empty activity with no behaviour beyond what AppCompatActivity provides.
 */
package com.lorlatix.shareware.auth;

import androidx.appcompat.app.AppCompatActivity;

public class TruecallerAuth extends AppCompatActivity {
}
