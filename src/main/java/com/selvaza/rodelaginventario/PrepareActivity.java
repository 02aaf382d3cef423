/*
 * Runs one inventory count session. The header comes from the launching intent's extras, a list
 * shows the entries captured so far, and dialogs let the user capture counts either with a typed
 * quantity or one scan at a time, search products, associate an unknown code as an alias, and view
 * a product's movements. Each user action shows the shared progress dialog and calls a static
 * LoginActivity method. The public static methods here put product, count and result data on
 * screen, and they post their work to the UI thread through PA so they can be called from any
 * thread. All state is static and shared: opening a capture dialog rebinds the shared view fields,
 * so later callbacks write into the capture dialog opened last. The style string travels with each
 * request and picks which count field and save path are used: "Q" for quantity, "O" for
 * one-by-one, with an "A" suffix on the alias path.
 */
package com.selvaza.rodelaginventario;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvaza.rodelaginventario.adapters.InventEntryAdapter;
import com.selvaza.rodelaginventario.adapters.MoveAdapter;
import com.selvaza.rodelaginventario.adapters.ProdAdapter;
import com.selvaza.rodelaginventario.classes.InventEntryClass;
import com.selvaza.rodelaginventario.classes.MoveClass;
import com.selvaza.rodelaginventario.classes.ProdClass;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Almost every field is static so the static callbacks can reach views and values without an
 * instance. The order matters: onCreate must run first, because it sets PA and creates the
 * dialogs. A capture dialog must be open before a product callback touches the capture fields,
 * since those stay null until CapWithQuant or CapOneOnOne binds them.
 */
public class PrepareActivity extends AppCompatActivity {

    //Declaraciones
    static PrepareActivity PA;
    /**
     * There is one progress dialog for every request. Each action sets its title and message,
     * shows it, and leaves it to whichever callback handles the reply to dismiss it.
     */
    static ProgressDialog progressDialog;
    /**
     * This dialog is reused for plain warnings and for the "code does not exist" question. Each
     * use calls setContentView again, which replaces the previous layout and its buttons, so only
     * the latest content and listeners apply.
     */
    static Dialog war;
    static TextView tvWar;
    static Button btOK;
    /**
     * This dialog is reused for every yes/no confirmation: closing the inventory, deleting an
     * item, and adding a searched item. mTvQuest, mBtYes and mBtNo are rebound to the new layout
     * on each use.
     */
    static Dialog quest;
    static TextView mTvQuest;
    static Button mBtYes;
    static Button mBtNo;
    static Dialog editDiag;
    static Dialog srchProd;
    static Dialog alias;
    /**
     * These are the two capture dialogs, quantity (capConCant) and one-by-one (cap1en1). Building
     * either one rebinds the shared view fields below to that dialog's views.
     */
    static Dialog capConCant;
    static Dialog cap1en1;
    static Dialog movements;
    static String ID;
    static String iCode;
    static String iDesc;
    /**
     * Inventory id from the intent extras. It is sent with every load, save, delete and close
     * request.
     */
    static String iId;
    static String iQuant;
    static String iDateUp;
    static String iDateCr;
    /**
     * Item id of the product last loaded by DatosProd. Saves and the extended-description tap use
     * it, and TextUtils.isEmpty guards it while it is still null.
     */
    static String sItem;
    static String sConteo;
    /**
     * Price, cost and system quantity are kept as the strings DatosProd received, and each save
     * passes them back unchanged in AddItemWithQuant.
     */
    static String sPrice;
    static String sCosto;
    static String sCant;
    /**
     * Empty except right after a product is picked in ProdSearch, which stores that search's style
     * here. A save passes stType itself only when it equals "QA" or "OA", and otherwise sends
     * plain "Q" or "O". Every save resets it to "", so the value covers a single save.
     */
    static String stType;
    /**
     * Unit cost parsed in DatosProd. It multiplies the count difference; for example a difference
     * of -3 at cost 2.5 gives -7.5, shown as "B/.-7.50".
     */
    static Double dCosto;
    static Double dPrecio;
    static CheckBox cbDif;
    static EditText mEtSCriterio;
    static TextView mTvPCode;
    static TextView mTvPDesc;
    static TextView mTvQuant;
    static TextView mTvUpdate;
    static EditText mEtACodigo;
    static EditText mEtCodigo;
    static TextView mTvDes;
    static TextView mTvDept;
    static TextView mTvAlias;
    static TextView mTvCosto;
    static TextView mTvPrecio;
    static TextView mTvCantidad;
    /**
     * In quantity mode the count is typed into mEtConteo. In one-by-one mode it is shown read-only
     * in mTvConteo. Each capture dialog binds only its own one of the pair, which is why shared
     * code checks the style before touching either.
     */
    static EditText mEtConteo;
    static TextView mTvConteo;
    static TextView mTvDif;
    static TextView mTvCostDif;
    static Button mBtMBack;
    static TextView mTvMCode;
    static TextView mTvMDesc;
    static TextView mTvMarca;
    static TextView mTvModelo;
    /**
     * Set to 1 when reading the intent extras throws. A non-zero value skips the initial load in
     * onCreate.
     */
    static Integer iError = 0;
    static ImageView mIvRefresh;
    static GridView mGvMoves;
    static ImageButton mIbClear;
    static MoveAdapter moveAdapter;
    static ListView mLvProdSearch;
    static ListView mLvInventEntry;
    static InventEntryAdapter inventEntryAdapter;
    static ProdAdapter prodAdapter;

    /**
     * These are instance fields, unlike the rest. Only onCreate uses them, to attach the close and
     * capture-mode listeners.
     */
    Button mBtClose;
    Button mBtCapQuant;
    Button mBtCapOne;

    /**
     * showMovements appends one "tipo quant" text per movement here.
     */
    static ArrayList<String> Datos;
    /**
     * The list shown in mLvInventEntry. ProductosCapturados replaces it as a whole, and a new
     * adapter is built around it each time.
     */
    static ArrayList<InventEntryClass> aProdInv;

    static ImageView mIvClear;
    static ImageView mIvProdSear;

    static Button mBtABack;
    static Button mBtSCanc;
    static Button mBtSSearch;
    /**
     * Only the quantity dialog binds the Save button. The count watcher enables it for a count of
     * 1 to 6 characters and disables it when the count is emptied.
     */
    static Button mBtQSave ;
    /**
     * Movements button of the capture dialog opened last. It is disabled by the clear and
     * alias-reset paths, and re-enabled once a product loads or a save result arrives.
     */
    static Button mBtQMove;
    /**
     * Back button of the capture dialog opened last. It is disabled while a code lookup runs so
     * the dialog cannot be closed mid-request; Resultado and the reset paths enable it again.
     */
    static Button mBtBack;







    /**
     * Binds the header views, creates every dialog once with this activity as context, reads the
     * inventory header from the extras, and starts the first load of captured items. The listeners
     * set here lead into the capture dialogs, item editing, the differences filter and refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare);

        //Inicializaciones
        PA = this;
        mTvPCode = findViewById(R.id.tvPCode);
        mTvPDesc = findViewById(R.id.tvPDesc);
        mTvQuant = findViewById(R.id.tvPQuant);
        mTvUpdate = findViewById(R.id.tvPUpdate);
        mBtClose = findViewById(R.id.btCloseInvent);
        mBtCapQuant = findViewById(R.id.btCapQuant);
        mBtCapOne = findViewById(R.id.btCapOne);
        mLvInventEntry = findViewById(R.id.lvListaProd);
        cbDif = findViewById(R.id.cbDif);
        mIvRefresh = findViewById(R.id.ivRefresh);
        // The dialogs are created once per activity and their layouts are set at each use. Using a
        // dialog before onCreate has run would hit a null field.
        quest = new Dialog(this);
        capConCant = new Dialog(this, R.style.DialogTheme);
        cap1en1 = new Dialog(this, R.style.DialogTheme);
        movements = new Dialog(this, R.style.DialogTheme);
        war = new Dialog(this);
        editDiag = new Dialog(this);
        srchProd = new Dialog(this, R.style.DialogTheme);
        progressDialog = new ProgressDialog(this);
        alias = new Dialog(this);





        //Arr
        aProdInv = new ArrayList<>();
        Datos = new ArrayList<>();

        //Afirmaciones
        stType = "";


        //Set Getter
        try{
            mTvPCode.setText("");
            mTvPDesc.setText("");
            mTvQuant.setText("");
            mTvUpdate.setText("");

            // getExtras() returns null when the intent carries no extras, and the chained
            // getString then throws. The catch turns that into iError = 1 instead of a crash.
            iCode = getIntent().getExtras().getString("iCode");
            iDesc = getIntent().getExtras().getString("iDes");
            iId = getIntent().getExtras().getString("iID");
            iQuant = getIntent().getExtras().getString("iQuant");
            iDateUp = getIntent().getExtras().getString("iDateUp");

            mTvPCode.setText(iCode);
            // The description label gets a prefix here, while the code, quantity and update date
            // are shown as received.
            mTvPDesc.setText("Descripción: " + iDesc);
            mTvQuant.setText(iQuant);
            mTvUpdate.setText(iDateUp);

        }catch (Exception e){
            iError = 1;
        }

        // The first load starts only when the extras were read and an inventory id is present. The
        // progress dialog stays up until a callback such as ProductosCapturados dismisses it.
        if(iError.equals(0)){
            if(!TextUtils.isEmpty(iId)){
                progressDialog.setTitle("Buscando...");
                progressDialog.setMessage("Por favor espere");
                progressDialog.show();
                LoginActivity.InfoConteoItems(iId);
            }
        }


        //Cierre de inventario
        mBtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each open rebuilds quest's layout, so earlier Yes/No listeners are dropped
                // together with the old views before new ones are attached.
                quest.setCancelable(false);
                quest.setContentView(R.layout.quest);
                mBtNo = quest.findViewById(R.id.btNo);
                mBtYes = quest.findViewById(R.id.btYes);
                mTvQuest = quest.findViewById(R.id.tvQuest);

                mTvQuest.setText("¿Esta seguro de finalizar el inventario: " + iCode + " - " + iDesc + " ?");

                //Listener
                mBtNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quest.dismiss();
                    }
                });

                mBtYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The close request is sent and the activity finishes at once, without
                        // waiting for a reply. quest is not dismissed here; onDestroy closes it
                        // along with any other showing dialog.
                        LoginActivity.CerrarInvent(iId);
                        finish();
                    }
                });

                quest.show();
            }
        });


        //Captura con cantidad
        mBtCapQuant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code opens the quantity dialog blank. The edit path passes the row's
                // code instead.
                CapWithQuant("");
            }
        });


        //Captura uno a uno
        mBtCapOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CapOneOnOne();
            }
        });


        //Edit items
        mLvInventEntry.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press on an entry opens edit options for that row: delete after
                // confirmation, edit in the quantity dialog, or cancel.
                editDiag.setCancelable(false);
                editDiag.setContentView(R.layout.edit_items);
                final Button mBtECan = editDiag.findViewById(R.id.btECancel);
                final Button mBtEElim = editDiag.findViewById(R.id.btEElim);
                Button mBtEEdit = editDiag.findViewById(R.id.btEEdit);
                TextView mTvEDesc = editDiag.findViewById(R.id.tvEDesc);

                // Code, description and item id are read from the pressed row's views, not from
                // aProdInv. The items_list row layout must therefore contain tvICod, tvIDesc and
                // tvIID.
                TextView mTvICod = view.findViewById(R.id.tvICod);
                TextView mTvIDesc = view.findViewById(R.id.tvIDesc);
                TextView mTvIID = view.findViewById(R.id.tvIID);

                final String codigo = mTvICod.getText().toString();
                final String desc = mTvIDesc.getText().toString();
                final String iditem = mTvIID.getText().toString();

                mTvEDesc.setText(codigo + " - " + desc);


                //Listener
                mBtEElim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // quest is rebuilt over editDiag. Yes closes both dialogs; No closes only
                        // the question and returns to the edit options.
                        quest.setCancelable(false);
                        quest.setContentView(R.layout.quest);
                        mTvQuest = quest.findViewById(R.id.tvQuest);
                        mBtYes = quest.findViewById(R.id.btYes);
                        mBtNo = quest.findViewById(R.id.btNo);

                        mTvQuest.setText("¿Esta seguro de eliminar este item: " + codigo + " ?");

                        mBtYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // EliminarItem reloads the list once the entry is deleted.
                                LoginActivity.EliminarItem(iId, iditem);
                                quest.dismiss();
                                editDiag.dismiss();
                            }
                        });

                        mBtNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                quest.dismiss();
                            }
                        });
                        quest.show();
                    }
                });


                mBtEEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The order matters. This runs on the UI thread, so runOnUiThread inside
                        // CapWithQuant executes at once, and the dialog and its shared fields
                        // exist before BuscarProd is called. Any data that then fills mEtCodigo,
                        // mTvDes and the other fields lands in this new dialog.
                        CapWithQuant(codigo);
                        LoginActivity.BuscarProd(codigo, "Q");
                        editDiag.dismiss();
                    }
                });


                mBtECan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editDiag.dismiss();
                    }
                });

                editDiag.show();

                // Returning false reports the long press as not consumed.
                return false;
            }
        });





        //Diff
        cbDif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                diferencias();
            }
        });


        //Refresh
        mIvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox picks which list to reload: only differences when checked, all
                // captured items otherwise. The same choice is repeated in diferencias and in both
                // Back buttons.
                if(cbDif.isChecked()){
                    LoginActivity.InfoConteoDif(iId);

                }else if(!cbDif.isChecked()){
                    LoginActivity.InfoConteoItems(iId);

                }
                // Refresh stays disabled until ProductosCapturados enables it again, so a second
                // refresh cannot start while one is pending.
                mIvRefresh.setEnabled(false);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // A dialog that is still showing when the activity is destroyed leaks its window, so each
        // is closed first.
        for(Dialog shown : new Dialog[]{quest, war, editDiag, srchProd, alias, capConCant, cap1en1, movements, progressDialog}){
            if(shown.isShowing()){
                shown.dismiss();
            }
        }
        super.onDestroy();
    }


    /**
     * Called from the checkbox click, already on the UI thread, so the posted block runs
     * immediately. It shows the progress dialog, then reloads the list that matches the new
     * checked state.
     */
    private void diferencias() {
        PA.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setTitle("Buscango...");
                progressDialog.setMessage("Espere unos segundos...");
                progressDialog.show();

                if(cbDif.isChecked()){
                    LoginActivity.InfoConteoDif(iId);

                }else if(!cbDif.isChecked()){
                    LoginActivity.InfoConteoItems(iId);
                }
            }
        });
    }


    //Producto no existe enm la base de datos
    public static void ProductNoExiste(final String codigo, final String sStyle){
        // Asks whether an unknown code should be registered or associated. sStyle is the capture
        // mode, "Q" or "O", and it goes to AsociarAlias, which adds "A" for the alias lookup. Any
        // open progress dialog is closed first so the question is not hidden behind it.
        PA.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                war.setCancelable(false);
                war.setContentView(R.layout.quest);
                mTvQuest = war.findViewById(R.id.tvQuest);
                mBtYes = war.findViewById(R.id.btYes);
                mBtNo = war.findViewById(R.id.btNo);

                mTvQuest.setText("Este codigo ''" + codigo + "'' no existe, ¿desea registrarlo/asociarlo?");

                mBtYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // AsociarAlias builds its dialog without runOnUiThread. Calling it from
                        // this click is correct because the click is already on the UI thread.
                        AsociarAlias(codigo, sStyle);
                        war.dismiss();
                    }
                });

                mBtNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // "No" clears the product details in the bound capture dialog. The count
                        // field is cleared only for the plain styles "Q" and "O", and each style
                        // touches only the count view its own dialog binds.
                        mTvDes.setText("");
                        mTvDept.setText("");
                        mTvAlias.setText("");
                        mTvCosto.setText("");
                        mTvPrecio.setText("");
                        mTvCantidad.setText("");
                        if(sStyle.equals("Q")){
                            mEtConteo.setText("");
                        }else if(sStyle.equals("O")){
                            mTvConteo.setText("");
                        }
                        mTvDif.setText("");
                        mTvCostDif.setText("");
                        mTvMarca.setText("");
                        mTvModelo.setText("");

                        // The Enter handler disabled Back and the code field before the lookup.
                        // Re-enabling them and selecting the code lets the next scan replace it.
                        if(!mBtBack.isEnabled()){
                            mBtBack.setEnabled(true);
                        }

                        if(!mEtCodigo.isEnabled()){
                            mEtCodigo.setEnabled(true);
                            mEtCodigo.selectAll();
                            mEtCodigo.requestFocus();
                        }
                        war.dismiss();
                    }
                });
                war.show();
            }
        });
    }


    /**
     * Fills the bound capture dialog with a found product and stores its id, price, cost and
     * system quantity for the next save. cost and precio must be text Double.valueOf accepts,
     * otherwise the posted block throws. onSale "1" colors the price blue and "0" dark gray; any
     * other value keeps the previous color. sStyle may be "Q", "O", "QA" or "OA". The block ends
     * by handing the inventory id, item id and style to LoginActivity.verificarCap.
     */
    public static void DatosProd(final String desc, final String cost, final String precio, final String cant, final String depa, final String alias, final String idItem, final String marca, final String modelo, final String onSale, final String lookUp, final String sStyle){
        PA.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DecimalFormat formatter = new DecimalFormat("#,##0.00");


                // The parsed cost is kept in dCosto for the count watchers' cost difference. The
                // price is parsed only for display.
                dCosto = Double.valueOf(cost);
                dPrecio = Double.valueOf(precio);
                sItem = idItem;
                sPrice = precio;
                sCosto = cost;
                sCant = cant;

                mTvDes.setText(desc);
                mTvDept.setText(depa);

                // Only the plain styles overwrite the alias label. For "QA" and "OA" it keeps
                // whatever it showed, such as the code Alias wrote in blue.
                if(sStyle.equals("Q") || sStyle.equals("O")){
                    mTvAlias.setText(alias);
                }


                if(onSale.equals("1")){
                    mTvPrecio.setTextColor(Color.BLUE);
                }else if(onSale.equals("0")){
                    mTvPrecio.setTextColor(Color.DKGRAY);
                }

                // With the pattern "#,##0.00", a cost of "1234.5" shows as "B/. 1,234.50" and "2"
                // as "B/. 2.00".
                mTvCosto.setText("B/. " + formatter.format(dCosto));
                mTvPrecio.setText("B/. " + formatter.format(dPrecio));
                mTvCantidad.setText(cant);
                // The difference labels belonged to the previous product, so they are cleared
                // until a count is entered or set.
                mTvDif.setText("");
                mTvCostDif.setText("");
                mTvMarca.setText(marca);
                mTvModelo.setText(modelo);
                // The code field is overwritten with lookUp, whatever was typed or scanned before.
                mEtCodigo.setText(lookUp);

                // In quantity mode, alias or not, the count field is emptied and focused for
                // typing. One-by-one mode has no editable count.
                if(sStyle.equals("Q") || sStyle.equals("QA")){
                    mEtConteo.setText("");
                    mEtConteo.requestFocus();
                    if(!mBtQMove.isEnabled()) {
                        mBtQMove.setEnabled(true);
                    }
                }else if(sStyle.equals("O") || sStyle.equals("OA")){
                    if(!mBtQMove.isEnabled()){
                        mBtQMove.setEnabled(true);
                    }
                }
                // verificarCap runs after the fields and sItem are set, so anything that follows
                // can already rely on them.
                LoginActivity.verificarCap(iId, sItem, sStyle);
            }
        });
    }


    //Descripcion extendida
    public static void DescExtend(final String descEx){
        PA.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The long description goes into the shared war dialog, with the warning layout
                // and a single OK button that closes it.
                war.setCancelable(false);
                war.setTitle("Descripción extendida:");
                war.setContentView(R.layout.warning);
                tvWar = war.findViewById(R.id.tvWDescrip);
                btOK = war.findViewById(R.id.btWOk);

                tvWar.setText(descEx);

                btOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        war.dismiss();
                    }
                });

                war.show();
            }
        });
    }


    /**
     * iType selects the outcome the toasts name: 1 registered, 2 updated, 3 failed, 4 deleted. For
     * 1 to 3 the capture dialog returns to its ready state: Back and the code field are enabled,
     * the alias and progress dialogs close, and the code is selected and focused so the next scan
     * replaces it. Case 3 leaves Move untouched, case 4 only toasts, and any other value does
     * nothing.
     */
    public static void Resultado(final Integer iType){
        PA.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The catch also covers a call made before any capture dialog has bound mBtBack;
                // the resulting exception is printed instead of crashing.
                try {
                    if(iType.equals(1)){
                        Toast.makeText(PA, "Se registró el artículo satisfactoriamente", Toast.LENGTH_LONG).show();
                        if(!mBtBack.isEnabled()){
                            mBtBack.setEnabled(true);
                        }

                        if(alias.isShowing()){
                            alias.dismiss();
                        }

                        if(!mBtQMove.isEnabled()){
                            mBtQMove.setEnabled(true);
                        }

                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }

                        if(!mEtCodigo.isEnabled()){
                            mEtCodigo.setEnabled(true);
                        }
                        // The code is selected rather than cleared, so the last code stays visible
                        // until the next input overwrites it.
                        mEtCodigo.selectAll();
                        mEtCodigo.requestFocus();

                    }else if(iType.equals(2)){
                        Toast.makeText(PA, "Se actualizó el inventario satisfactoriamente", Toast.LENGTH_LONG).show();
                        mEtCodigo.selectAll();
                        if(!mBtBack.isEnabled()){
                            mBtBack.setEnabled(true);
                        }

                        if(alias.isShowing()){
                            alias.dismiss();
                        }

                        if(!mBtQMove.isEnabled()){
                            mBtQMove.setEnabled(true);
                        }

                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }

                        if(!mEtCodigo.isEnabled()){
                            mEtCodigo.setEnabled(true);
                        }
                        mEtCodigo.selectAll();
                        mEtCodigo.requestFocus();



                    }else if(iType.equals(3)){
                        Toast.makeText(PA, "Error al intentar actualizar, vuelva a intentarlo", Toast.LENGTH_LONG).show();
                        mEtCodigo.selectAll();
                        if(!mBtBack.isEnabled()){
                            mBtBack.setEnabled(true);
                        }
                        if(alias.isShowing()){
                            alias.dismiss();
                        }

                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }

                        if(!mEtCodigo.isEnabled()){
                            mEtCodigo.setEnabled(true);
                        }
                        mEtCodigo.selectAll();
                        mEtCodigo.requestFocus();

                    }else if(iType.equals(4)){
                        Toast.makeText(PA, "Se elimino el articulo satisfactoriamente", Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    public static void ProductosCapturados(final ArrayList<InventEntryClass> prodCapts){
        PA.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the shown entry list and re-enables refresh. Exceptions are printed, so
                // a failed update leaves the previous list on screen.
                try {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    aProdInv = prodCapts;

                    // The header quantity becomes the number of entries received, replacing the
                    // quantity taken from the extras; three entries show "3".
                    String canti = String.valueOf(aProdInv.size());
                    mTvQuant.setText(canti);

                    // The adapter is rebuilt instead of notified because the list object itself is
                    // replaced.
                    inventEntryAdapter = new InventEntryAdapter(PA, R.layout.items_list, aProdInv);
                    mLvInventEntry.setAdapter(inventEntryAdapter);

                    if(!mIvRefresh.isEnabled()){
                        mIvRefresh.setEnabled(true);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public static void ListarProductos(final ArrayList<ProdClass> aProdList){
        PA.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is dismissed first, whatever the result. An empty result
                // leaves mLvProdSearch as it was, and only a non-empty list installs a new adapter
                // on the search dialog built last by ProdSearch.
                progressDialog.dismiss();

                if(aProdList.size() > 0){
                    try {
                          prodAdapter  = new ProdAdapter(PA, R.layout.product_list, aProdList);
                          mLvProdSearch.setAdapter(prodAdapter);

                    }catch (Exception e){}



                }
            }
        });
    }


    //Verifing captures
    public static void CapVerified(final String Cant, final String sStyle){
        // Cant is the count already stored for the item. In quantity modes a value other than "0"
        // is put into the count field and selected so typing replaces it, while "0" leaves the
        // field empty as DatosProd left it. In one-by-one modes this is the automatic save. A Cant
        // that Integer.valueOf rejects throws inside the empty catch, and nothing is saved or
        // shown.
        PA.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    if(sStyle.equals("Q") || sStyle.equals("QA")) {
                        if(!Cant.equals("0")){
                            // Setting the count fires the quantity watcher, which recomputes the
                            // difference and enables Save, as if the user had typed it.
                            mEtConteo.setText(Cant);
                            mEtConteo.selectAll();
                            mEtConteo.requestFocus();
                            if (!mBtQMove.isEnabled()) {
                                mBtQMove.setEnabled(true);
                            }
                        }

                    }else if(sStyle.equals("O") || sStyle.equals("OA")) {

                            // Each scan adds one to the stored count. For example, Cant "4" shows
                            // and saves "5". Setting mTvConteo triggers the one-by-one watcher,
                            // which updates the difference labels.
                            Integer conteo = Integer.valueOf(Cant) + 1;
                            String sCount = String.valueOf(conteo);
                            mTvConteo.setText(String.valueOf(conteo));

                            // The alias style "OA" is sent only when a product search stored it in
                            // stType; otherwise the save goes out as "O". stType is then reset for
                            // the next scan.
                            if(stType.equals("OA")){
                                LoginActivity.AddItemWithQuant(iId, sItem, sPrice, sCosto,sCount, sCant, stType);

                            }else {
                                LoginActivity.AddItemWithQuant(iId, sItem, sPrice, sCosto, sCount, sCant, "O");
                            }
                            stType = "";


                    }
                }catch (Exception e){}
            }
        });
    }


    //Captura con cantidad
    public static void CapWithQuant(final String sCode){
        // Builds the quantity capture dialog and rebinds every shared view field to its views, so
        // later callbacks write into it. The layout is set again on each call, so the previous
        // opening's views and listeners are replaced, not stacked.
        PA.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                capConCant.setCancelable(false);
                capConCant.setContentView(R.layout.captwithquant);
                mBtBack = capConCant.findViewById(R.id.btQBack);
                mBtQMove = capConCant.findViewById(R.id.btQMove);
                mBtQSave = capConCant.findViewById(R.id.btQSave);
                mEtCodigo = capConCant.findViewById(R.id.etCodigo);
                mTvDes = capConCant.findViewById(R.id.tvQDesc);
                mTvDept = capConCant.findViewById(R.id.tvQDept);
                mTvAlias = capConCant.findViewById(R.id.tvQAlias);
                mTvCosto = capConCant.findViewById(R.id.tvQCost);
                mTvPrecio = capConCant.findViewById(R.id.tvQPrice);
                mTvCantidad = capConCant.findViewById(R.id.tvQCant);
                mEtConteo = capConCant.findViewById(R.id.etConteo);
                mTvDif = capConCant.findViewById(R.id.tvQDif);
                mTvCostDif = capConCant.findViewById(R.id.tvQCostDif);
                mTvMarca = capConCant.findViewById(R.id.tvQMarca);
                mTvModelo = capConCant.findViewById(R.id.tvQModelo);
                mIbClear = capConCant.findViewById(R.id.ibClear);
                mIvProdSear = capConCant.findViewById(R.id.ivLookUp);

                mEtCodigo.setText("");
                mTvDes.setText("");
                mTvDept.setText("");
                mTvAlias.setText("");
                mTvCosto.setText("");
                mTvPrecio.setText("");
                mTvCantidad.setText("");
                mEtConteo.setText("");
                mTvDif.setText("");
                mTvCostDif.setText("");
                mTvMarca.setText("");
                mTvModelo.setText("");

                mEtCodigo.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Enter on key down starts a lookup. Back is disabled, the progress dialog
                        // shows, and after 1300 ms the code is read, the field disabled, and
                        // BuscarProd called with "Q". The code is read when the delay ends, not at
                        // the key press. The null check tests the Editable, not its contents, so
                        // an empty field is looked up too.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                            if(mEtCodigo.getText() != null){
                                mBtBack.setEnabled(false);
                                progressDialog.setTitle("Buscando...");
                                progressDialog.setMessage("Espere unos segundos...");
                                progressDialog.show();
                                Handler handler =  new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String codigo = mEtCodigo.getText().toString();
                                        mEtCodigo.setEnabled(false);
                                        LoginActivity.BuscarProd(codigo, "Q");
                                    }
                                }, 1300);
                            }

                        }
                        // Returning false lets the key event continue to the field's default
                        // handling.
                        return false;
                    }
                });

                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // count is the number of characters inserted at start, and it is 0 when
                        // text was only deleted. Deleting therefore clears both difference labels,
                        // and afterTextChanged recomputes them for any remaining text.
                        if(count == 0){
                            mTvDif.setText("");
                            mTvCostDif.setText("");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        DecimalFormat formatter = new DecimalFormat("#,##0.00");
                        // With no product loaded, before the first or after a full clear, there is
                        // no system quantity or cost to compare with, so a typed count is cleared.
                        // Only 1 to 6 characters are evaluated, which keeps Integer.valueOf within
                        // range (at most 999999). Longer input leaves the difference and Save as
                        // they were.
                        if(s.length() > 0 && TextUtils.isEmpty(mTvCantidad.getText())) {
                            s.clear();
                        }else if(s.length() > 0 && s.length() < 7) {
                            mBtQSave.setEnabled(true);
                            String conteo = mEtConteo.getText().toString();
                            String syst = mTvCantidad.getText().toString();
                            // Both texts must be plain integers. A typed "7" against a system
                            // quantity of "10" gives -3, shown in red, while a match gives 0 in
                            // dark gray.
                            Integer dif = Integer.valueOf(conteo) - Integer.valueOf(syst);

                            if (dif.equals(0)) {
                                mTvDif.setTextColor(Color.DKGRAY);
                                mTvCostDif.setTextColor(Color.DKGRAY);
                            } else if (dif < 0) {
                                mTvDif.setTextColor(Color.RED);
                                mTvCostDif.setTextColor(Color.RED);
                            } else if (dif > 0) {
                                mTvDif.setTextColor(Color.BLUE);
                                mTvCostDif.setTextColor(Color.BLUE);
                            }
                            mTvDif.setText(String.valueOf(dif));


                            // dif is unboxed and multiplied by the unit cost. With dCosto 2.5 and
                            // dif -3 the label reads "B/.-7.50", in the same color as the
                            // difference.
                            Double costDif = dif * dCosto;
                            mTvCostDif.setText("B/." + formatter.format(costDif));

                        }else if(s.length() == 0) {
                            if (mBtQSave.isEnabled()) {
                                mBtQSave.setEnabled(false);
                            }
                        }

                    }
                };

                mEtConteo.addTextChangedListener(textWatcher);




                mEtConteo.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                        // Enter in the count field saves exactly like the Save button, with the
                        // same empty check and the same AddItemWithQuant call, so the two must
                        // stay in step when either changes.
                        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                            if(mEtConteo.getText() != null){
                                sConteo = mEtConteo.getText().toString();

                                if(!TextUtils.isEmpty(sConteo)){
                                    progressDialog.setTitle("Guardando...");
                                    progressDialog.setMessage("Espere unos segundos...");
                                    progressDialog.show();
                                    // The alias style "QA" is sent only when the product came from
                                    // a search that stored it. Otherwise the save is sent as plain
                                    // "Q".
                                    if(stType.equals("QA")){
                                        LoginActivity.AddItemWithQuant(iId, sItem, sPrice, sCosto, sConteo, sCant, stType);
                                    }else{
                                        LoginActivity.AddItemWithQuant(iId, sItem, sPrice, sCosto, sConteo, sCant, "Q");
                                    }


                                    // stType is reset right after the request is sent, before any
                                    // reply, so a stored alias style affects only this one save.
                                    stType = "";

                                }else{
                                    Toast.makeText(PA, "Debe ingresar la cantidad", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        return false;
                    }
                });



                mBtQSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The count is read at the click, so an edit typed after the watcher ran
                        // is still saved.
                        sConteo = mEtConteo.getText().toString();

                        if(!TextUtils.isEmpty(sConteo)){
                            progressDialog.setTitle("Guardando...");
                            progressDialog.setMessage("Espere unos segundos...");
                            progressDialog.show();
                            if(stType.equals("QA")){
                                LoginActivity.AddItemWithQuant(iId, sItem, sPrice, sCosto, sConteo, sCant, stType);
                            }else{
                                LoginActivity.AddItemWithQuant(iId, sItem, sPrice, sCosto, sConteo, sCant, "Q");
                            }

                            stType = "";

                        }else{
                            Toast.makeText(PA, "Debe ingresar la cantidad", Toast.LENGTH_LONG).show();
                        }
                    }
                });


                mTvDes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The extended description is requested for sItem, the id last set by
                        // DatosProd. Before any product has loaded, sItem is null and the tap does
                        // nothing.
                        if(!TextUtils.isEmpty(sItem)){
                            LoginActivity.descripExtend(sItem);
                        }
                    }
                });




                mBtBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Back reloads the entry list with the same filter as the checkbox before
                        // closing the dialog, so the list reflects the captures just made.
                        if(cbDif.isChecked()){
                            LoginActivity.InfoConteoDif(iId);

                        }else if(!cbDif.isChecked()){
                            LoginActivity.InfoConteoItems(iId);
                        }
                        capConCant.dismiss();
                    }
                });


                mIbClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The clear works in two steps. With a code in the field, the first press
                        // only empties the code, disables Save and Move, enables Back and warns,
                        // while the product details stay. A second press, now with an empty code,
                        // wipes every detail field as well. Both paths re-enable the code field so
                        // a new code can be entered.
                        String codigo = mEtCodigo.getText().toString();

                        if(TextUtils.isEmpty(codigo)){
                            mTvDes.setText("");
                            mTvDept.setText("");
                            mTvAlias.setText("");
                            mTvCosto.setText("");
                            mTvPrecio.setText("");
                            mTvCantidad.setText("");
                            // Emptying the count fires the watcher, whose zero-length branch
                            // disables Save.
                            mEtConteo.setText("");
                            mTvDif.setText("");
                            mTvCostDif.setText("");
                            mTvMarca.setText("");
                            mTvModelo.setText("");

                            if(!mEtCodigo.isEnabled()){
                                mEtCodigo.setEnabled(true);
                            }

                            mEtCodigo.setText("");
                            mEtCodigo.requestFocus();

                        }else {
                            if(!mEtCodigo.isEnabled()){
                                mEtCodigo.setEnabled(true);
                            }

                            if(mBtQSave.isEnabled()){
                                mBtQSave.setEnabled(false);
                            }
                            if(!mBtBack.isEnabled()){
                                mBtBack.setEnabled(true);
                            }

                            mEtCodigo.setText("");
                            mEtCodigo.requestFocus();
                            mBtQMove.setEnabled(false);
                            Toast.makeText(PA, "Si presiona otra vez se limpiara la pantalla...", Toast.LENGTH_LONG).show();


                        }
                    }
                });


                mIvProdSear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The search is opened with "Q", so a picked item is looked up for this
                        // quantity dialog and the style is stored in stType.
                        ProdSearch("Q");
                    }
                });




                mBtQMove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Movements are requested for whatever code the field holds, together with
                        // the description shown. showMovements dismisses the progress dialog in
                        // both of its outcomes.
                        String codigo = mEtCodigo.getText().toString();
                        String desc = mTvDes.getText().toString();
                        if(!TextUtils.isEmpty(codigo)){
                            progressDialog.setTitle("Buscando...");
                            progressDialog.setMessage("Por favor espere");
                            progressDialog.show();
                            LoginActivity.Movimientos(codigo, desc);
                        }
                    }
                });
                capConCant.show();
            }
        });
    }


    /**
     * Builds the one-by-one dialog, where there is no count to type. Each Enter looks a code up
     * with style "O", and CapVerified then adds one to the stored count and saves it. The shared
     * fields are rebound as in CapWithQuant, but mEtConteo and mBtQSave stay bound to the last
     * quantity dialog, if there was one.
     */
    public static void CapOneOnOne(){
        PA.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cap1en1.setCancelable(false);
                cap1en1.setContentView(R.layout.captoneonone);
                mBtBack = cap1en1.findViewById(R.id.btQBack);
                mBtQMove = cap1en1.findViewById(R.id.btQMove);
                mTvDes = cap1en1.findViewById(R.id.tvQDesc);
                mTvDept = cap1en1.findViewById(R.id.tvQDept);
                mTvAlias = cap1en1.findViewById(R.id.tvQAlias);
                mTvCosto = cap1en1.findViewById(R.id.tvQCost);
                mTvPrecio = cap1en1.findViewById(R.id.tvQPrice);
                mTvCantidad = cap1en1.findViewById(R.id.tvQCant);
                mTvConteo = cap1en1.findViewById(R.id.tvQConteo);
                mTvDif = cap1en1.findViewById(R.id.tvQDif);
                mTvCostDif = cap1en1.findViewById(R.id.tvQCostDif);
                mEtCodigo = cap1en1.findViewById(R.id.etCodigo);
                mTvMarca = cap1en1.findViewById(R.id.tvQMarca);
                mTvModelo = cap1en1.findViewById(R.id.tvQModelo);

                mIbClear = cap1en1.findViewById(R.id.ibClear);
                mIvProdSear = cap1en1.findViewById(R.id.ivLookUp);


                mEtCodigo.setText("");
                mTvDes.setText("");
                mTvDept.setText("");
                mTvAlias.setText("");
                mTvCosto.setText("");
                mTvPrecio.setText("");
                mTvCantidad.setText("");
                mTvConteo.setText("");
                mTvDif.setText("");
                mTvCostDif.setText("");

                mEtCodigo.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Same lookup as the quantity dialog: Back is disabled, the code is read
                        // after 1300 ms, and the field is locked. Here the style is "O", and the
                        // title says the lookup also saves.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                            if(mEtCodigo.getText() != null){
                                mBtBack.setEnabled(false);
                                progressDialog.setTitle("Buscando y guardando...");
                                progressDialog.setMessage("Espere unos segundos...");
                                progressDialog.show();
                                Handler handler =  new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        String codigo = mEtCodigo.getText().toString();
                                        mEtCodigo.setEnabled(false);
                                        LoginActivity.BuscarProd(codigo, "O");
                                    }
                                }, 1300);
                            }
                        }
                        return false;
                    }
                });


                mIbClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Two-step clear as in the quantity dialog. The first press with a code
                        // empties only the code, enables Back and disables Move. The second press,
                        // with the field empty, wipes all details including the count label.
                        String codigo = mEtCodigo.getText().toString();

                        if(TextUtils.isEmpty(codigo)){
                            mTvDes.setText("");
                            mTvDept.setText("");
                            mTvAlias.setText("");
                            mTvCosto.setText("");
                            mTvPrecio.setText("");
                            mTvCantidad.setText("");
                            mTvConteo.setText("");
                            mTvDif.setText("");
                            mTvCostDif.setText("");
                            mTvMarca.setText("");
                            mTvModelo.setText("");

                            if(!mEtCodigo.isEnabled()){
                                mEtCodigo.setEnabled(true);
                            }

                            mEtCodigo.setText("");
                            mEtCodigo.requestFocus();

                        }else {
                            if(!mEtCodigo.isEnabled()){
                                mEtCodigo.setEnabled(true);
                            }

                            mEtCodigo.setText("");
                            mEtCodigo.requestFocus();

                            if(!mBtBack.isEnabled()){
                                mBtBack.setEnabled(true);
                            }

                            mBtQMove.setEnabled(false);
                            Toast.makeText(PA, "Si presiona otra vez se limpiara la pantalla...", Toast.LENGTH_LONG).show();


                        }
                    }
                });





                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if(count == 0){
                            mTvDif.setText("");
                            mTvCostDif.setText("");
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        DecimalFormat formatter = new DecimalFormat("#,##0.00");
                        // The watched text is the count label, which is set by code rather than
                        // typed. With 1 to 6 characters the difference is recomputed; a label of
                        // "5" against a system quantity of "3" gives 2 in blue and, at cost 1.5,
                        // "B/.3.00".
                        if(s.length() > 0 && s.length() < 7) {
                            String conteo = mTvConteo.getText().toString();
                            String syst = mTvCantidad.getText().toString();

                            Integer dif = Integer.valueOf(conteo) - Integer.valueOf(syst);

                            if (dif.equals(0)) {
                                mTvDif.setTextColor(Color.DKGRAY);
                                mTvCostDif.setTextColor(Color.DKGRAY);

                            } else if (dif < 0) {
                                mTvDif.setTextColor(Color.RED);
                                mTvCostDif.setTextColor(Color.RED);

                            } else if (dif > 0) {
                                mTvDif.setTextColor(Color.BLUE);
                                mTvCostDif.setTextColor(Color.BLUE);

                            }

                            mTvDif.setText(String.valueOf(dif));
                            Double costDif = dif * dCosto;
                            mTvCostDif.setText("B/." + formatter.format(costDif));
                        }

                    }
                };

                // The watcher is attached after the fields were reset, so the initial setText
                // calls above do not trigger a computation.
                mTvConteo.addTextChangedListener(textWatcher);




                //Listener
                mBtBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back reloads the list that matches the checkbox, then closes the
                        // one-by-one dialog.
                        if(cbDif.isChecked()){
                            LoginActivity.InfoConteoDif(iId);

                        }else if(!cbDif.isChecked()){
                            LoginActivity.InfoConteoItems(iId);
                        }

                        cap1en1.dismiss();
                    }
                });


                mTvDes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!TextUtils.isEmpty(sItem)){
                            LoginActivity.descripExtend(sItem);
                        }
                    }
                });



                //Lookup
                mIvProdSear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ProdSearch receives "O", so a picked item is looked up in one-by-one
                        // mode and saved through CapVerified.
                        ProdSearch("O");
                    }
                });




                //Mov
                mBtQMove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String codigo = mEtCodigo.getText().toString();
                        String desc = mTvDes.getText().toString();
                        if(!TextUtils.isEmpty(codigo)){
                            progressDialog.setTitle("Buscando...");
                            progressDialog.setMessage("Por favor espere");
                            progressDialog.show();
                            LoginActivity.Movimientos(codigo, desc);
                        }
                    }
                });
                cap1en1.show();
            }
        });
    }


    /**
     * Dismisses the progress dialog, then shows either the movement grid for the code or, when
     * aMoves is empty, a notice in the shared war dialog. The grid is filled from aMoves through
     * MoveAdapter, separately from the texts appended to Datos.
     */
    public static void  showMovements(final ArrayList<MoveClass> aMoves, final String codigo, final String desc){
        PA.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();

                if(aMoves.size() > 0){
                    movements.setCancelable(false);
                    movements.setContentView(R.layout.movements);

                    mGvMoves = movements.findViewById(R.id.gvMoves);
                    mBtMBack = movements.findViewById(R.id.btMBack);
                    mTvMCode = movements.findViewById(R.id.tvMCod);
                    mTvMDesc = movements.findViewById(R.id.tvMDesc);
                    mTvMCode.setText(codigo);
                    mTvMDesc.setText(desc);

                    // One "tipo quant" text per movement is appended to Datos, after any entries
                    // already in it.
                    for (Integer i = 0; i < aMoves.size(); i++){
                        Datos.add(aMoves.get(i).getTipo() + " " + aMoves.get(i).getQuant());
                    }




                    moveAdapter = new MoveAdapter(PA, R.layout.move_grid, aMoves);
                    mGvMoves.setAdapter(moveAdapter);

                    //Listener
                    mBtMBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            movements.dismiss();
                        }
                    });
                    movements.show();



                }else {
                    war.setCancelable(false);
                    war.setContentView(R.layout.warning);
                    tvWar = war.findViewById(R.id.tvWDescrip);
                    btOK = war.findViewById(R.id.btWOk);
                    tvWar.setText("Este codigo -" + codigo + "- no refleja movimientos");

                    btOK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            war.dismiss();
                        }
                    });

                    war.show();


                }
            }
        });
    }


    /**
     * Runs on the caller's thread, without runOnUiThread, so it must be called on the UI thread,
     * as ProductNoExiste's Yes click does. The user re-enters the unknown code as confirmation,
     * and the check happens 1300 ms after Enter.
     */
    private static void AsociarAlias(final String codigo, final String sStyle){
        alias.setCancelable(false);
        alias.setContentView(R.layout.asociar_alias);
        mBtABack = alias.findViewById(R.id.btABack);
        mEtACodigo = alias.findViewById(R.id.etACodigo);

        mEtACodigo.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                    if(mEtACodigo.getText() != null){
                        progressDialog.setTitle("Buscando...");
                        progressDialog.setMessage("Por favor espere");
                        progressDialog.show();
                        Handler handler =  new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String aCodigo = mEtACodigo.getText().toString();
                                String eCodigo = mEtCodigo.getText().toString();

                                // The confirmation must equal the code in the capture field. If
                                // the field holds "7501" and "7501" is entered with sStyle "Q",
                                // the lookup runs as BuscarProd("7501", "QA"). Any difference
                                // unlocks the capture dialog instead.
                                if(aCodigo.equals(eCodigo)){
                                    LoginActivity.BuscarProd(aCodigo, sStyle+"A");
                                }else {
                                    // On a mismatch the capture dialog is unlocked again, and the
                                    // progress and alias dialogs close.
                                    if(progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }

                                    if(!mBtBack.isEnabled()){
                                        mBtBack.setEnabled(true);
                                    }

                                    if(!mEtCodigo.isEnabled()){
                                        mEtCodigo.setEnabled(true);
                                    }

                                    // Move is disabled because no product is loaded after a
                                    // mismatch.
                                    mBtQMove.setEnabled(false);
                                    Toast.makeText(PA, "Los codigos no coinciden", Toast.LENGTH_LONG).show();

                                    mEtCodigo.selectAll();
                                    mEtCodigo.requestFocus();

                                    alias.dismiss();
                                }

                            }
                        }, 1300);
                    }
                }
                return false;
            }
        });


        mBtABack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Back from the alias dialog resets the capture dialog as ProductNoExiste's "No"
                // does, and additionally disables Move.
                if(!mEtCodigo.isEnabled()){
                    mEtCodigo.setEnabled(true);
                }

                mEtCodigo.selectAll();
                mEtCodigo.requestFocus();
                mTvDes.setText("");
                mTvDept.setText("");
                mTvAlias.setText("");
                mTvCosto.setText("");
                mTvPrecio.setText("");
                mTvCantidad.setText("");
                if(sStyle.equals("Q")){
                    mEtConteo.setText("");
                }else if(sStyle.equals("O")){
                    mTvConteo.setText("");
                }
                mTvDif.setText("");
                mTvCostDif.setText("");
                mTvMarca.setText("");
                mTvModelo.setText("");

                if(!mBtBack.isEnabled()){
                    mBtBack.setEnabled(true);
                }
                mBtQMove.setEnabled(false);

                alias.dismiss();
            }
        });
        alias.show();
    }


    public static void Alias(final String codigo, final String sStyle){
        PA.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The code being associated is shown in blue in the alias label. DatosProd leaves
                // that label alone for the alias styles.
                mTvAlias.setTextColor(Color.BLUE);
                mTvAlias.setText(codigo);

                // The alias and progress dialogs close before the warning, so the warning is the
                // only dialog left in front.
                alias.dismiss();
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                war.setCancelable(false);
                war.setContentView(R.layout.warning);
                btOK = war.findViewById(R.id.btWOk);
                tvWar = war.findViewById(R.id.tvWDescrip);
                tvWar.setText("Debe escojer el producto para asociar");


                btOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // OK opens the product search with the same style. Picking a product there
                        // stores that style in stType for the next save.
                        ProdSearch(sStyle);
                        war.dismiss();
                    }
                });

                war.show();

            }
        });
    }


    /**
     * Also runs without runOnUiThread, so callers must be on the UI thread; all the callers here
     * are click handlers. The search dialog is rebuilt on each call and mLvProdSearch is rebound,
     * so ListarProductos fills this newest instance.
     */
    private static void ProdSearch(final String sStyle){
        srchProd.setCancelable(false);
        srchProd.setContentView(R.layout.search_inventory);
        mBtSCanc = srchProd.findViewById(R.id.btSCancel);
        mBtSSearch = srchProd.findViewById(R.id.btSSearch);
        mEtSCriterio = srchProd.findViewById(R.id.etSCodigo);
        mIvClear = srchProd.findViewById(R.id.ivClear);
        mLvProdSearch = srchProd.findViewById(R.id.lvSInvents);

        mEtSCriterio.setHint("Ingrese el codigo o descripción del producto");

        //Listener
        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtSCriterio.setText("");
                mEtSCriterio.requestFocus();
            }
        });


        mBtSSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String busqueda = mEtSCriterio.getText().toString();
                    // An empty criterion only shows a toast and sends no request.
                    if(TextUtils.isEmpty(busqueda)){
                        Toast.makeText(PA, "Debe ingresar un criterio de búsqueda...", Toast.LENGTH_LONG).show();
                    }else {
                        // This makes the shared progress dialog non-cancelable, and nothing here
                        // makes it cancelable again, so the setting holds for every later use.
                        progressDialog.setCancelable(false);
                        progressDialog.setTitle("Buscando...");
                        progressDialog.setMessage("Espere unos segundos mientras buscamos la información");
                        progressDialog.show();
                       LoginActivity.ListarProds(busqueda, sStyle);
                    }
                }catch (Exception e){

                }

            }
        });




        // Tapping a result asks for confirmation. Yes fills the capture field with the picked
        // code, stores sStyle in stType, starts BuscarProd with that style, and closes both the
        // question and the search dialog.
        mLvProdSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // mTvPCode and mTvPDesc now refer to the tapped row's views, no longer to the
                // header views bound in onCreate.
                mTvPCode = view.findViewById(R.id.tvPCodigo);
                mTvPDesc =  view.findViewById(R.id.tvPDesc);

                // The code and description are read from the tapped row's own views, so the
                // product_list layout must contain tvPCodigo and tvPDesc.
                final String codigo = mTvPCode.getText().toString();
                final String descp = mTvPDesc.getText().toString();

                quest.setCancelable(false);
                quest.setContentView(R.layout.quest);
                mTvQuest = quest.findViewById(R.id.tvQuest);
                mBtYes = quest.findViewById(R.id.btYes);
                mBtNo = quest.findViewById(R.id.btNo);

                mTvQuest.setText("¿Desea agregar este item: " + codigo + " - " + descp + " al inventario?");

                mBtYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mEtCodigo is the field of the capture dialog opened last, so the picked
                        // code is visible there before any reply arrives.
                        mEtCodigo.setText(codigo);
                        // stType carries the style to the next save, which uses it only when it is
                        // "QA" or "OA" and then resets it.
                        stType = sStyle;
                        progressDialog.setTitle("Buscango...");
                        progressDialog.setMessage("Espere unos segundos...");
                        progressDialog.show();
                        LoginActivity.BuscarProd(codigo, sStyle);
                        quest.dismiss();
                        srchProd.dismiss();
                    }
                });

                mBtNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quest.dismiss();
                    }
                });
                quest.show();
            }
        });




        //Ends this dialog (cancel)
        mBtSCanc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                srchProd.dismiss();
            }
        });


        srchProd.show();
    }


    public static void ProdNoExist(final String codigo){
        PA.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A plain notice: the progress dialog closes and the missing code is shown in the
                // shared war dialog with an OK button, with no offer to associate it.
                progressDialog.dismiss();

                war.setCancelable(false);
                war.setContentView(R.layout.warning);
                tvWar = war.findViewById(R.id.tvWDescrip);
                btOK = war.findViewById(R.id.btWOk);
                tvWar.setText("Este producto no existe: " + codigo);

                btOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        war.dismiss();
                    }
                });
                war.show();
            }
        });
    }

}
