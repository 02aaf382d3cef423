package com.selvaza.rodelaginventario;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Settings screen, opened from LoginActivity after the password. It shows and saves the store and
 * HQ connection settings that LoginActivity reads, and saves the store again as the configured
 * store (zDes, zServ, zDB, zPort) that the store list shows first, with its id "0".
 */
public class ConfigActivity extends AppCompatActivity {

    // Cada campo guarda su valor bajo la clave de la misma posición
    private static final String[] KEYS = {"dbDes", "dbServ", "dbInst", "dbUser", "dbPass", "dbDB", "dbPort",
            "HQServ", "HQUser", "HQPass", "HQDB", "HQPort"};
    private static final int[] FIELDS = {R.id.etDes, R.id.etServ, R.id.etInst, R.id.etUser, R.id.etPass, R.id.etDB,
            R.id.etPort, R.id.etHQServ, R.id.etHQUser, R.id.etHQPass, R.id.etHQDB, R.id.etHQPort};

    SharedPreferences sharedPreferences;
    EditText[] mEtFields = new EditText[FIELDS.length];
    Button mBtSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        sharedPreferences = getSharedPreferences("com.selvaza.rodelaginventario", Context.MODE_PRIVATE);

        for (int i = 0; i < FIELDS.length; i++) {
            mEtFields[i] = findViewById(FIELDS[i]);
            mEtFields[i].setText(sharedPreferences.getString(KEYS[i], ""));
        }

        mBtSave = findViewById(R.id.btSave);
        mBtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guardar();
            }
        });
    }

    private void guardar() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (int i = 0; i < FIELDS.length; i++) {
            editor.putString(KEYS[i], mEtFields[i].getText().toString());
        }

        // La tienda configurada, que la lista de tiendas muestra primero
        editor.putString("zDes", mEtFields[0].getText().toString());
        editor.putString("zServ", mEtFields[1].getText().toString());
        editor.putString("zDB", mEtFields[5].getText().toString());
        editor.putString("zPort", mEtFields[6].getText().toString());
        editor.putString("StoreID", "0");
        editor.apply();

        // De vuelta a la pantalla de inicio, que lee la configuración al reanudarse
        finish();
    }
}
