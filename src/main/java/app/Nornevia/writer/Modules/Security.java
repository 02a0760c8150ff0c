/*
 * Lock screen that asks for a 4-digit PIN from an on-screen keypad before opening Main. Each digit
 * handler appends its digit to txtSifre and calls Giris, which acts only when the field holds
 * exactly 4 characters. A match with the PIN in Settings row 1 opens Main and finishes this
 * screen; a mismatch clears the field and shows a warning.
 */
package app.Nornevia.writer.Modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.Nornevia.writer.Database;
import app.Nornevia.writer.R;

public class Security extends AppCompatActivity {

    Database db;
    EditText txtSifre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new Database(this, getApplicationContext());
        // The theme must be applied before setContentView inflates the layout, and reading it
        // needs db, so these calls keep this order.
        getCustomize();
        setContentView(R.layout.activity_security);

        TextView sifremiUnuttum = findViewById(R.id.txt_sifremi_unuttum);
        sifremiUnuttum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        try {
            numara1 = findViewById(R.id.numara1);
            numara2 = findViewById(R.id.numara2);
            numara3 = findViewById(R.id.numara3);
            numara4 = findViewById(R.id.numara4);
            numara5 = findViewById(R.id.numara5);
            numara6 = findViewById(R.id.numara6);
            numara7 = findViewById(R.id.numara7);
            numara8 = findViewById(R.id.numara8);
            numara9 = findViewById(R.id.numara9);
            numara0 = findViewById(R.id.numara0);
        } catch (Exception e) {
        }
        txtSifre = findViewById(R.id.txtSifreKutu);
    }

    TextView
            numara1,
            numara2,
            numara3,
            numara4,
            numara5,
            numara6,
            numara7,
            numara8,
            numara9,
            numara0;

    /**
     * Fewer than 4 characters do nothing, so the user keeps typing. Spaces are removed from the
     * stored PIN before comparing, so a stored "12 34" matches the taps 1, 2, 3, 4. At 4
     * characters the field is either left for Main or cleared, so it does not grow past 4, and any
     * exception also clears it.
     */
    void Giris() {
        try {
            if (txtSifre.getText().length() == 4) {
                String PassCheck = (db.getData("select pass from Settings where id=1", 0)).replace(" ", "");
                if (PassCheck.equals(txtSifre.getText().toString())) {
                    startActivity(new Intent(getApplicationContext(), Main.class));
                    // Finishing removes the lock screen from the back stack, so Back from Main
                    // does not return here.
                    finish();
                } else {
                    txtSifre.setText("");
                    Toast.makeText(this, R.string.securityDialogNoPassWarning1, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            txtSifre.setText("");
        }
    }

    void getCustomize() {
        int theme = Integer.parseInt(db.getData("select theme from Settings where id=1", 0));
        setTheme(db.getTheme(theme));
    }

    /**
     * Each digit handler adds its digit and runs the check right away, so the fourth tap submits
     * the PIN without a confirm button.
     */
    public void ButonNumara1(View v) {
        txtSifre.setText(txtSifre.getText().toString() + "1");
        Giris();
    }

    public void ButonNumara2(View v) {
        txtSifre.setText(txtSifre.getText().toString() + "2");
        Giris();
    }

    public void ButonNumara3(View v) {
        txtSifre.setText(txtSifre.getText().toString() + "3");
        Giris();
    }

    public void ButonNumara4(View v) {
        txtSifre.setText(txtSifre.getText().toString() + "4");
        Giris();
    }

    public void ButonNumara5(View v) {
        txtSifre.setText(txtSifre.getText().toString() + "5");
        Giris();
    }

    public void ButonNumara6(View v) {
        txtSifre.setText(txtSifre.getText().toString() + "6");
        Giris();
    }

    public void ButonNumara7(View v) {
        txtSifre.setText(txtSifre.getText().toString() + "7");
        Giris();
    }

    public void ButonNumara8(View v) {
        txtSifre.setText(txtSifre.getText().toString() + "8");
        Giris();
    }

    public void ButonNumara9(View v) {
        txtSifre.setText(txtSifre.getText().toString() + "9");
        Giris();
    }

    public void ButonNumara0(View v) {
        txtSifre.setText(txtSifre.getText().toString() + "0");
        Giris();
    }

    /**
     * Clears the typed digits without checking them.
     */
    public void ButonTemizle(View v) {
        txtSifre.setText("");
    }
}
