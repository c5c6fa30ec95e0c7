/*
 * Wraps a possibly null list of Folder results with a count, an emptiness test, a deep copy and
 * positional equality. A null list behaves as empty for getCount, copy, equals and toString.
 * isResultOk accepts only a non-null wrapper whose status is OK.
 */
package com.lenovo.music.localsource.localdata.entity;

import com.lenovo.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderList extends BaseResult {
    private List<Folder> folders;

    @Override public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override public BaseResult cloneEntity() {
        return copy();
    }

    public List<Folder> getFolders() {
        return folders;
    }

    public int getCount() {
        return isEmpty() ? 0 : folders.size();
    }

    public void setFolders(List<Folder> mItems) {
        folders = mItems;
    }

    public boolean isEmpty() {
        return folders == null || folders.isEmpty();
    }

    public static boolean isResultOk(FolderList folderList) {
        return folderList != null && folderList.getStatus() == Status.OK;
    }

    public FolderList copy() {
        FolderList folderList = new FolderList();
        // With nothing to copy, the new wrapper's list is left null. Otherwise each folder goes
        // through Folder.copy, giving new elements in the same order.
        if (!isEmpty()) {
            List<Folder> items = new ArrayList<Folder>();
            for (Folder folder : folders) {
                items.add(folder.copy());
            }
            folderList.setFolders(items);
        }
        return folderList;
    }

    @Override public boolean equals(Object obj) {
        if (obj instanceof FolderList) {
            FolderList otherFolderList = (FolderList) obj;
            // A count mismatch ends the check early. Equal zero counts treat null and empty lists
            // as the same, and matching counts keep the indexed lookups below in bounds.
            if (getCount() != otherFolderList.getCount()) return false;
            if (getCount() == 0) return true;

            for (int i = 0; i < folders.size(); i++) {
                Folder curFolder = folders.get(i);
                Folder otherFolder = otherFolderList.getFolders().get(i);
                // Folders are matched by position, so a reordered list compares unequal even with
                // the same folders.
                boolean isEqual = MusicUtils.isEqual(curFolder, otherFolder);
                if (!isEqual) return false;
            }
            return true;
        }
        return false;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Every folder's text is followed by CRLF, so three folders give three lines. A null or
        // empty list returns "".
        if (!isEmpty()) {
            for (Folder folder : folders) {
                sb.append(folder.toString()).append("\r\n");
            }
        }
        return sb.toString();
    }
}
