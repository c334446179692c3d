/*
 * A BaseResponse whose payload is a Page holding items, page size, page count and total, which
 * hasMore uses to tell whether more pages exist.
 */
package com.quaredex.sup.cache;

import java.util.List;

public class PagedResult<T> extends BaseResponse<PagedResult.Page<T>> {
    public static class Page<T> {
        private int pageSize;
        private List<T> items;
        private int pages;
        private int total;

        public int getPages() {
            return pages;
        }

        public int getTotal() {
            return total;
        }

        public boolean hasMore(){
            // The float cast avoids integer division; total 45 and pageSize 20 give ceil(2.25) =
            // 3, so with pages 2 this returns true.
            return Math.ceil((float)total / pageSize) > pages;
        }

        public List<T> getItems() {
            return items;
        }

        public int getPageSize() {
            return pageSize;
        }
    }
}
