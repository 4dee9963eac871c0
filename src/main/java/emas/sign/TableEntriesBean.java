package emas.sign;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * The certificate table shown in the dialog and the aliases of its real rows, in row order.
 */
public class TableEntriesBean {

    private TableModel tableModel;
    private List<String> aliases;

    public TableModel getTableModel() {
        return tableModel;
    }

    public void setTableModel(TableModel tableModel) {
        this.tableModel = tableModel;
    }

    /**
     * Aliases line up with the first rows of the table; the blank rows added to fill it have no
     * alias.
     */
    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }
}
