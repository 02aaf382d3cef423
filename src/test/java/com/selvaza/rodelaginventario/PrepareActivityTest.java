/*
 * Opens inventory 0000041 on the inventory screen before each test, then checks its entry list,
 * the differences filter, the movement and description dialogs, and deleting, editing and closing.
 * The setup inserts a third entry straight into PhysicalInventoryEntry before login, so the screen
 * loads three rows. Rows are read back as text through shown and differenceColours. Dialogs are
 * reached through the static fields PrepareActivity keeps (capConCant, editDiag, quest, movements,
 * war). Whatever the screen reloads is awaited with waitFor until the expected rows appear.
 */
package com.selvaza.rodelaginventario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The inventory screen's list, entries and closing, on inventory 0000041, which holds 7501001
 * (10 counted, 12 in the system) and 7501002 (40 and 40); 7501003 (9 counted, 8 in the system)
 * is added to it.
 */
public class PrepareActivityTest extends AppTestSupport {

    /**
     * main is needed again to search after closing, and list is the entry list the setup has
     * already waited to fill.
     */
    private MainActivity main;
    private PrepareActivity prepare;
    private ListView list;

    @Before
    public void openTheInventory() throws Exception {
        // The entry belongs to PhysicalInventoryID 2, which is 0000041, and to item 3, shown as
        // 7501003, with 9 counted against 8 and a cost of 12.00.
        query("tienda", "INSERT INTO PhysicalInventoryEntry (PhysicalInventoryID, ReasonCodeID, CountTime, ItemID,"
                + " BinLocation, Price, Cost, QuantityCounted, QuantityRefreshed) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                2, 7, "2026-12-01 09:00:00", 3, "EACH", 19.99, 12.00, 9, 8);
        main = login();
        prepare = openInventory(main, "0000041");
        list = prepare.findViewById(R.id.lvListaProd);
        waitFor(() -> list.getAdapter());
    }

    @Test
    public void headerAndCountedItemsWithTheirDifferenceColouredBySign() {
        assertEquals("0000041", text(prepare, R.id.tvPCode));
        assertEquals("Descripción: Conteo de ferreteria", text(prepare, R.id.tvPDesc));
        // The header count is the number of entries: 3, including the one inserted.
        assertEquals("3", text(prepare, R.id.tvPQuant));
        assertTrue(text(prepare, R.id.tvPUpdate).startsWith("2026-12-01 10:30"));
        // Newest entry first
        assertEquals(List.of("7501003 - Costo: B/.12.00 Conteo: 9 Sistema: 8 Diferencia: 1",
                "7501002 0750100200017 Costo: B/.0.65 Conteo: 40 Sistema: 40 Diferencia: 0",
                "7501001 - Costo: B/.4.50 Conteo: 10 Sistema: 12 Diferencia: -2"), shown());
        // Difference is counted minus system: 9 - 8 = 1 in blue, 40 - 40 = 0 in dark gray, and 10
        // - 12 = -2 in red.
        assertEquals(List.of(Color.BLUE, Color.DKGRAY, Color.RED), differenceColours());
    }

    @Test
    public void onlyDifferencesListsDifferingItemsLargestCostFirstAndRefreshKeepsTheFilter() throws Exception {
        CheckBox differences = prepare.findViewById(R.id.cbDif);
        differences.performClick();
        // With the filter on, the zero-difference row drops out and Costo becomes Costo Total, the
        // difference times the unit cost: 1 × 12.00 = 12.00 and -2 × 4.50 = -9.00.
        assertEquals(List.of("7501003 - Costo Total: B/.12.00 Conteo: 9 Sistema: 8 Diferencia: 1",
                "7501001 - Costo Total: B/.-9.00 Conteo: 10 Sistema: 12 Diferencia: -2"), waitFor(() -> shown().size() == 2 ? shown() : null));

        // Setting item 2's count to 20 gives it a difference of 20 - 40 = -20 and a total of -20 ×
        // 0.65 = -13.00.
        query("tienda", "UPDATE PhysicalInventoryEntry SET QuantityCounted = ? WHERE ItemID = ?", 20, 2);
        View refresh = prepare.findViewById(R.id.ivRefresh);
        refresh.performClick();
        // The refresh icon stays disabled while the list reloads and is enabled again once the
        // rows are in.
        assertFalse(refresh.isEnabled());
        // The -13.00 row leads ahead of 12.00 and -9.00, so the order follows the size of the
        // total whatever its sign.
        assertEquals("7501002 0750100200017 Costo Total: B/.-13.00 Conteo: 20 Sistema: 40 Diferencia: -20",
                waitFor(() -> shown().size() == 3 ? shown().get(0) : null));
        assertTrue(refresh.isEnabled());

        // Unchecking the filter brings back unit costs, and index 1 is 7501002 in newest-first
        // order.
        differences.performClick();
        assertEquals("7501002 0750100200017 Costo: B/.0.65 Conteo: 20 Sistema: 40 Diferencia: -20",
                waitFor(() -> shown().get(1).contains(" Costo: ") ? shown().get(1) : null));
    }

    @Test
    public void movementsOfTheLoadedProductOrAWarningWhenItHasNone() {
        Dialog capture = loadInQuantityDialog("7501001");
        capture.findViewById(R.id.btQMove).performClick();
        Dialog movements = shown(PrepareActivity.movements);
        assertEquals("7501001", text(movements, R.id.tvMCod));
        assertEquals("Martillo 16 oz", text(movements, R.id.tvMDesc));
        List<String> moves = new ArrayList<>();
        for (View row : rows((GridView) movements.findViewById(R.id.gvMoves))) {
            moves.add(((TextView) row.findViewById(R.id.tvGType)).getText() + " " + ((TextView) row.findViewById(R.id.tvGQuant)).getText()
                    + " " + ((TextView) row.findViewById(R.id.tvGDate)).getText() + " " + ((TextView) row.findViewById(R.id.tvGCashier)).getText());
        }
        // 7501001 shows two movements, a sale or return of -12 and a purchase or transfer of 24,
        // each with its day and cashier.
        assertEquals(List.of("Sales/Return -12 2026-11-20 Maria Gomez", "PO/Inventory Transfer 24 2026-10-05 Maria Gomez"), moves);
        movements.findViewById(R.id.btMBack).performClick();

        capture.findViewById(R.id.ibClear).performClick();
        capture.findViewById(R.id.ibClear).performClick();
        // 7501004 has no movements, so the movement button shows the war dialog naming the code
        // instead.
        scan(capture, "7501004");
        capture.findViewById(R.id.btQMove).performClick();
        assertEquals("Este codigo -7501004- no refleja movimientos",
                waitFor(() -> PrepareActivity.war.isShowing() ? text(PrepareActivity.war, R.id.tvWDescrip) : null));
    }

    @Test
    public void tappingTheDescriptionShowsTheExtendedDescription() {
        Dialog capture = loadInQuantityDialog("7501001");
        // Tapping the description opens the war dialog titled with the extended-description label
        // and showing the product's long description.
        capture.findViewById(R.id.tvQDesc).performClick();
        Dialog extended = shown(PrepareActivity.war);
        assertEquals("Descripción extendida:", shadowOf(extended).getTitle());
        assertEquals("Martillo de uña con mango de fibra de vidrio", text(extended, R.id.tvWDescrip));
    }

    @Test
    public void deletingAnEntryOnceConfirmedReloadsTheListWithoutIt() throws Exception {
        // left mirrors the expected list, newest entry first, and loses one code per deletion.
        List<String> left = new ArrayList<>(List.of("7501003", "7501002", "7501001"));
        // The last entry too: the list is then empty
        for (String label : List.of("7501001 - Martillo 16 oz", "7501003 - Pintura blanca galon", "7501002 - Cinta aislante negra")) {
            // Each label starts with its seven-digit code, which is all that substring(0, 7)
            // keeps.
            String item = label.substring(0, 7);
            longPress(list, rowWith(list, R.id.tvICod, item));
            Dialog edit = shown(PrepareActivity.editDiag);
            assertEquals(label, text(edit, R.id.tvEDesc));
            edit.findViewById(R.id.btEElim).performClick();
            Dialog confirm = shown(PrepareActivity.quest);
            assertEquals("¿Esta seguro de eliminar este item: " + item + " ?", text(confirm, R.id.tvQuest));
            // Toasts are reset so waitForToast matches only this deletion's toast.
            ShadowToast.reset();
            confirm.findViewById(R.id.btYes).performClick();
            waitForToast("Se elimino el articulo satisfactoriamente");
            assertEquals(List.of(), query("tienda", "SELECT e.ID FROM PhysicalInventoryEntry e"
                    + " JOIN Item i ON i.ID = e.ItemID WHERE i.ItemLookupCode = ?", item));
            left.remove(item);
            assertEquals(left, waitFor(() -> left.size() == list.getCount() ? column(list, R.id.tvICod) : null));
            // The header count follows the list down to 0.
            assertEquals(String.valueOf(left.size()), text(prepare, R.id.tvPQuant));
        }
    }

    @Test
    public void editingAnEntryOpensTheCountDialogOnItsProduct() {
        longPress(list, rowWith(list, R.id.tvICod, "7501002"));
        // The product's description and count fill in after the dialog is shown, so both are
        // awaited until non-empty; 40 is the count already stored for 7501002.
        shown(PrepareActivity.editDiag).findViewById(R.id.btEEdit).performClick();
        Dialog capture = shown(PrepareActivity.capConCant);
        assertEquals("Cinta aislante negra", waitFor(() -> text(capture, R.id.tvQDesc).isEmpty() ? null : text(capture, R.id.tvQDesc)));
        assertEquals("40", waitFor(() -> text(capture, R.id.etConteo).isEmpty() ? null : text(capture, R.id.etConteo)));
    }

    @Test
    public void closingTheInventorySetsItsStatusAndTakesItOffTheOpenList() throws Exception {
        // Confirming finishes the screen at once, and the Status change to 2 and the CloseTime on
        // row ID 2 are awaited because they land afterwards.
        prepare.findViewById(R.id.btCloseInvent).performClick();
        Dialog confirm = shown(PrepareActivity.quest);
        assertEquals("¿Esta seguro de finalizar el inventario: 0000041 - Conteo de ferreteria ?", text(confirm, R.id.tvQuest));
        confirm.findViewById(R.id.btYes).performClick();
        assertTrue(prepare.isFinishing());
        waitFor(() -> {
            try {
                return query("tienda", "SELECT Status FROM PhysicalInventory WHERE ID = ?", 2).equals(List.of("2"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertNotNull(query("tienda", "SELECT CloseTime FROM PhysicalInventory WHERE ID = ?", 2).get(0));

        main.findViewById(R.id.btSearch).performClick();
        ListView open = shown(MainActivity.se).findViewById(R.id.lvSInvents);
        // The list is counted only after the search's progress dialog is gone, so zero rows means
        // the load found no open inventory, 0000041 being the only one before.
        waitFor(() -> !MainActivity.progressDialog.isShowing());
        assertEquals(0, rows(open).size());
    }

    /**
     * Opens the count dialog and scans the given code into it, which loads that product.
     */
    private Dialog loadInQuantityDialog(String code) {
        prepare.findViewById(R.id.btCapQuant).performClick();
        Dialog capture = shown(PrepareActivity.capConCant);
        scan(capture, code);
        return capture;
    }

    /**
     * Joins each row's code, alias, cost, counted, system and difference with single spaces; the
     * alias column reads "-" for 7501001 and 7501003.
     */
    private List<String> shown() {
        List<String> shown = new ArrayList<>();
        for (View row : rows(list)) {
            StringBuilder line = new StringBuilder();
            for (int id : new int[] {R.id.tvICod, R.id.tvIAlias, R.id.tvICosto, R.id.tvIConteo, R.id.tvISistema, R.id.tvIDif}) {
                line.append(line.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
            }
            shown.add(line.toString());
        }
        return shown;
    }

    /**
     * Reads the text colour of each row's difference, in list order.
     */
    private List<Integer> differenceColours() {
        List<Integer> colours = new ArrayList<>();
        for (View row : rows(list)) {
            colours.add(((TextView) row.findViewById(R.id.tvIDif)).getCurrentTextColor());
        }
        return colours;
    }
}
