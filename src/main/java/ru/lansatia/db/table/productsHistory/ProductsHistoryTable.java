/*
 * Uses the superclass table definition unchanged, stored under the table name "products_history".
 */
package ru.lansatia.db.table.productsHistory;

import ru.lansatia.db.table.products.ProductsTableDefinition;

public final class ProductsHistoryTable extends ProductsTableDefinition {

    @Override
    public final String getTableName() {
        return "products_history";
    }
}
