/*
 * Sorts a local (java.io.File) or remote (Apache Commons Net FTPFile) directory listing in place
 * by a named order, then fills either a grid adapter or a list adapter with one row per entry; the
 * two search variants keep only names that contain a query. Each of the four static methods
 * follows the same path: sort the array with one or more Arrays.sort passes chosen by the sort
 * string, add a ".." row, loop once to add directories, then loop again to add files. Because of
 * those two loops, directory rows are added before file rows whatever the sort. The gridViewTag
 * string picks the target: "Grid" fills the image adapter, and any other value fills the list
 * adapter and collapses the grid to zero height. The remote methods build rows on the calling
 * thread, post each adapter change through runOnUiThread and apply the extension filter read from
 * shPrefs. The local methods change the adapters and the grid directly and apply no filter.
 */
package com.dradavia;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.GridView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Every member is static and no per-call state is kept between calls; the only shared state is the
 * shPrefs helper.
 */
public class Search_Sort {

    /**
     * One shared preferences helper, read for the extension filter on every remote call.
     */
    static sharedPreferences shPrefs = new sharedPreferences();

    /**
     * Sorts an FTP listing with the same passes as remoteSort, then adds the ".." row, the
     * directories whose lowercased name contains query, and the matching files, to the adapter
     * chosen by gridViewTag. Neither adapter is cleared here, so rows are appended to whatever the
     * adapters already hold. A null listing adds nothing, not even the ".." row. An empty query
     * matches every name, since every string contains "".
     */
    static void remoteSearch(FTPFile[] fileFiles, String query, Activity context,
        remoteFiles.Adapter viewAdapter, remoteFiles.ImageAdapter imageAdapter,
        GridView grid, String gridViewTag, String sort) {
        if (fileFiles != null) {
            // Arrays.sort on an object array is a stable sort, so when several passes run, the
            // last comparator is the primary key. Each earlier pass only decides the order among
            // entries that the later passes treat as equal.
            switch (sort) {
                case "byDate":
            // Newest timestamp first: when o1 is newer, k is positive and -1 puts o1 ahead. Only
            // the sign of the long difference is returned, so the difference is never narrowed to
            // int.
            Arrays.sort(fileFiles, (o1, o2) -> {
                long k = o1.getTimestamp().getTimeInMillis() - o2.getTimestamp().getTimeInMillis();
                if (k > 0) {
                    return -1;
                }
                if (k < 0) {
                    return 1;
                }
                return 0;
            });
            // Directories before files: Boolean.compare(o2.isDirectory(), o1.isDirectory()) gives
            // -1 when only o1 is a directory. Two directories are reordered by lowercase name,
            // which replaces their date order. Two files compare equal, so they keep the
            // newest-first order from the pass above.
            Arrays.sort(fileFiles, (o1, o2) -> {
                if (o1.isDirectory() & o2.isDirectory()) {
                    return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                }
                return Boolean.compare(o2.isDirectory(), o1.isDirectory());
            });
            // This last pass is the primary key. Entries are ordered by the string
            // getSafeSubstring returns for their raw listing line with argument 1, compared b
            // against a, so the greater string comes first. The passes above only settle ties
            // between equal values.
            Arrays.sort(fileFiles, (o1, o2) -> {
                String a_safe = voids_functions.getSafeSubstring(o1.getRawListing(), 1);
                String b_safe = voids_functions.getSafeSubstring(o2.getRawListing(), 1);

                return b_safe.compareTo(a_safe);
            });
            break;
        case "bySizeDescend":
            // k is o2's size minus o1's, and a positive k returns -1, so the smaller entry goes
            // first. For sizes 10 and 30, k = 20, the result is -1, and the 10-byte entry comes
            // ahead.
            Arrays.sort(fileFiles, (o1, o2) -> {
                long k = o2.getSize() - o1.getSize();
                if (k > 0) {
                    return -1;
                }
                if (k < 0) {
                    return 1;
                }
                return 0;
            });
            // Same directory-first pass as in byDate. Files compare equal here, so they keep the
            // size order just set.
            Arrays.sort(fileFiles, (o1, o2) -> {
                if (o1.isDirectory() & o2.isDirectory()) {
                    return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                }
                return Boolean.compare(o2.isDirectory(), o1.isDirectory());
            });
            // Primary raw listing pass, as in byDate.
            Arrays.sort(fileFiles, (o1, o2) -> {
                String a_safe = voids_functions.getSafeSubstring(o1.getRawListing(), 1);
                String b_safe = voids_functions.getSafeSubstring(o2.getRawListing(), 1);

                return b_safe.compareTo(a_safe);
            });
            break;
        case "bySizeAscend":
            // k is o1's size minus o2's, and a positive k returns -1, so the larger entry goes
            // first. For sizes 10 and 30, k = -20, the result is 1, and the 30-byte entry comes
            // ahead.
            Arrays.sort(fileFiles, (o1, o2) -> {
                long k = o1.getSize() - o2.getSize();
                if (k > 0) {
                    return -1;
                }
                if (k < 0) {
                    return 1;
                }
                return 0;
            });
            // Directory-first pass; files keep the size order from the pass above.
            Arrays.sort(fileFiles, (o1, o2) -> {
                if (o1.isDirectory() & o2.isDirectory()) {
                    return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                }
                return Boolean.compare(o2.isDirectory(), o1.isDirectory());
            });
            // Primary raw listing pass, as in byDate.
            Arrays.sort(fileFiles, (o1, o2) -> {
                String a_safe = voids_functions.getSafeSubstring(o1.getRawListing(), 1);
                String b_safe = voids_functions.getSafeSubstring(o2.getRawListing(), 1);

                return b_safe.compareTo(a_safe);
            });
            break;
        case "byType":
            // If either pass throws StringIndexOutOfBoundsException, the exception is dropped and
            // listing continues with the array as the sort left it. When the first pass throws,
            // the second one never runs.
            try {
                Arrays.sort(fileFiles, (o1, o2) -> {
                    // Extensions are compared only when both names contain a dot, and names
                    // without a dot come first. Between two of those the values taken from the
                    // two raw listing lines decide, in reverse order.
                    if (o1.getName().contains(".") & o2.getName().contains(".")) {
                        return voids_functions.getExtension(o1.getName().toLowerCase()).
                                compareTo(voids_functions.getExtension(o2.getName().toLowerCase()));
                    } else if (o1.getName().contains(".") | o2.getName().contains(".")) {
                        return Boolean.compare(o1.getName().contains("."), o2.getName().contains("."));
                    } else {
                        String last2 = voids_functions.getLastOfString(o2.getRawListing(), 1);
                        String last1 = voids_functions.getLastOfString(o1.getRawListing(), 1);
                        return last2.compareTo(last1);
                    }
                });
                // The raw listing pass again runs last and is the primary key, so the extension
                // order only breaks its ties. No directory-first pass runs in this case.
                Arrays.sort(fileFiles, (o1, o2) -> {
                    String a_safe = voids_functions.getSafeSubstring(o1.getRawListing(), 1);
                    String b_safe = voids_functions.getSafeSubstring(o2.getRawListing(), 1);

                    return b_safe.compareTo(a_safe);

                });
            } catch (StringIndexOutOfBoundsException e) {
            }
            break;
        default:
            // Name order ignoring case, done by lowercasing both names. The raw listing pass after
            // it overrides this order wherever its values differ.
            Arrays.sort(fileFiles, (o1, o2) -> o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()));
            Arrays.sort(fileFiles, (o1, o2) -> {
                String a_safe = voids_functions.getSafeSubstring(o1.getRawListing(), 1);
                String b_safe = voids_functions.getSafeSubstring(o2.getRawListing(), 1);

                return b_safe.compareTo(a_safe);
            });
            break;
    }

            // Remote dates use the device's default locale and default time zone, with day and
            // month unpadded, a 24-hour hour and an AM/PM marker. The local methods format the
            // same pattern in UTC instead.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "d.M.yyyy HH:mm a", Locale.getDefault());
            // An empty filter shows every file. Otherwise a file is shown only when the filter
            // string contains its extension as a substring.
            String filt = shPrefs.filter(context);
            // This try covers the ".." row and the directory loop. A Resources.NotFoundException
            // or NullPointerException here stops the remaining directories, but the file loop
            // below still runs in its own try.
            try {
                if (gridViewTag.equals("Grid")) {
                    // The ".." row is added before any entry, so it heads the adapter. In grid
                    // mode its third field is "fol", like the other directory rows; in list mode
                    // its text fields are all empty.
                    remoteFiles.Model row = new remoteFiles.Model("..", "", "fol",
                            "", voids_functions.getFolderIcon(context), "__d@r__");
                    // runOnUiThread runs the lambda at once when already on the UI thread and
                    // otherwise posts it. Either way, the adapter is touched only on the UI
                    // thread, and rows arrive in the order they were built.
                    context.runOnUiThread(() -> imageAdapter.add(row));
                } else {
                    remoteFiles.Model row = new remoteFiles.Model("..", "", "",
                            "", voids_functions.getFolderIcon(context), "__d@r__");
                    context.runOnUiThread(() -> viewAdapter.add(row));

                }
                for (FTPFile ffiles : fileFiles) {
                    String fileName = ffiles.getName();
                    // The date is formatted for every entry, even entries the check below skips.
                    // If getTimestamp returns null, the NullPointerException is caught below and
                    // ends this loop.
                    String ModDate = dateFormat.format(ffiles.getTimestamp().getTime());
                    // The caller lowercases the search text, so names are lowercased for the
                    // match. Directories ignore the filter, as in remoteSort.
                    if (!ffiles.getName().equals(".") & ffiles.isDirectory() & fileName.toLowerCase().contains(query) &
                            !ffiles.getName().equals("..")) {
                        if (gridViewTag.equals("Grid")) {
                            // Grid directory rows carry only the name, "fol", the folder icon and
                            // the "__d@r__" tag; the formatted date is not used.
                            remoteFiles.Model row = new remoteFiles.Model(ffiles.getName(), "",
                                    "fol", "", voids_functions.getFolderIcon(context),
                                    "__d@r__");
                            context.runOnUiThread(() -> imageAdapter.add(row));
                        } else {
                            // height is set to 0 on the grid's params here, and setLayoutParams
                            // applies it on the UI thread in the same lambda that adds the list
                            // row. This keeps the grid collapsed whenever list rows are shown.
                            ViewGroup.LayoutParams params = grid.getLayoutParams();
                            params.height = 0;

                            // List directory rows take getSafeSubstring of the raw listing with
                            // argument 10 as their second field and the formatted date as their
                            // fourth.
                            remoteFiles.Model row = new remoteFiles.Model(ffiles.getName(),
                                    voids_functions.getSafeSubstring(ffiles.getRawListing(),10), "", ModDate,
                                    voids_functions.getFolderIcon(context), "__d@r__");
                            context.runOnUiThread(() -> {
                                grid.setLayoutParams(params);
                                viewAdapter.add(row);
                            });
                        }

                    }
                }
            } catch (Resources.NotFoundException | NullPointerException m) {
                m.printStackTrace();
            }
            try {
                // A second pass over the same sorted array adds only regular files. Every file row
                // therefore comes after all directory rows, and files keep their relative sort
                // order.
                for (FTPFile ffiles : fileFiles) {
                    String fileName = ffiles.getName();
                    String ModDate = dateFormat.format(ffiles.getTimestamp().getTime());
                    // The same case-folded name match as for directories, applied to isFile
                    // entries, with "." and ".." excluded by name.
                    if (ffiles.isFile() & fileName.toLowerCase().contains(query) & !ffiles.getName().equals(".") &
                            !ffiles.getName().equals("..")) {
                            // The icon comes from localDrawable for the file name. It is built
                            // before the filter check, so it is computed even for files the filter
                            // then drops.
                            Drawable drawable = voids_functions.localDrawable(context, fileName);
                            if (gridViewTag.equals("Grid")) {
                            // An empty filter skips getExtension entirely. Otherwise, as an
                            // example, a filter of "jpg png" keeps a file whose getExtension
                            // result is "png" and drops one whose result is "txt".
                            if (filt.equals("")) {
                                // Grid file rows hold the longByte size text in the third field,
                                // where directory rows hold "fol", and carry the "__f@le__" tag.
                                remoteFiles.Model row = new remoteFiles.Model(ffiles.getName(), "",
                                        voids_functions.longByte(ffiles.getSize()), "", drawable,
                                        "__f@le__");
                                context.runOnUiThread(() -> imageAdapter.add(row));
                            } else {
                                if (filt.contains(voids_functions.getExtension(ffiles.getName()))) {
                                    remoteFiles.Model row = new remoteFiles.Model(ffiles.getName(), "",
                                            voids_functions.longByte(ffiles.getSize()),
                                            "", drawable, "__f@le__");
                                    context.runOnUiThread(() -> imageAdapter.add(row));
                                }
                            }
                        } else {
                            // The height is zeroed once per file before the filter decides, but
                            // setLayoutParams runs only when a row is actually posted.
                            ViewGroup.LayoutParams params = grid.getLayoutParams();
                            params.height = 0;
                            if (filt.equals("")) {
                                // List file rows carry the raw listing substring, the size text
                                // and the date, in the same field order as the directory list
                                // rows.
                                remoteFiles.Model row = new remoteFiles.Model(ffiles.getName(),
                                        voids_functions.getSafeSubstring(ffiles.getRawListing(),10),
                                        voids_functions.longByte(ffiles.getSize()),
                                        ModDate, drawable, "__f@le__");
                                context.runOnUiThread(() -> {
                                    grid.setLayoutParams(params);
                                    viewAdapter.add(row);
                                });
                            } else {
                                if (filt.contains(voids_functions.getExtension(ffiles.getName()))) {
                                    remoteFiles.Model row = new remoteFiles.Model(ffiles.getName(),
                                            voids_functions.getSafeSubstring(ffiles.getRawListing(),10),
                                            voids_functions.longByte(ffiles.getSize()),
                                            ModDate, drawable, "__f@le__");
                                    context.runOnUiThread(() -> {
                                        grid.setLayoutParams(params);
                                        viewAdapter.add(row);
                                    });
                                }
                            }
                        }
                    }
                }
            } catch (Resources.NotFoundException | NullPointerException m) {
                m.printStackTrace();
            }
        }
    }
    /**
     * Sorts a local listing and fills one adapter with the entries whose name contains query,
     * ignoring case, with directories before files.
     */
    static void localSearch(Activity context, File[] fileFiles, String query, Context activity,
        localFiles.viewAdapter viewAdapter, localFiles.ImageAdapter imageAdapter,
        GridView grid, String gridViewTag, String sort) {
        // Only the list adapter is cleared, and it is cleared even when fileFiles is null.
        // imageAdapter is not cleared here, so grid-mode results are appended to its current rows.
        viewAdapter.clear();
        if (fileFiles != null) {
        // The local sorts have no raw listing pass, so the single chosen comparator is the primary
        // key. The one exception is bySizeDescend, whose directory pass runs last.
        switch (sort) {
            case "byDate":
                // Newest lastModified first: a positive k means o1 is newer, and -1 puts it ahead.
                Arrays.sort(fileFiles, (o1, o2) -> {
                    long k = o1.lastModified() - o2.lastModified();
                    if (k > 0) {
                        return -1;
                    }
                    if (k < 0) {
                        return 1;
                    }
                    return 0;
                });
                break;
            case "bySizeDescend":
                // A positive k (o1 larger) returns 1, so the smaller entry goes first. For lengths
                // 30 and 10, k = 20, the result is 1, and the 10-byte entry comes ahead.
                Arrays.sort(fileFiles, (o1, o2) -> {
                    long k = o1.length() - o2.length();
                    if (k > 0) {
                        return 1;
                    }
                    if (k < 0) {
                        return -1;
                    }
                    return 0;
                });

                // This last pass is primary: directories come first and are ordered by lowercase
                // name. Files compare equal here and keep the size order from the pass above.
                Arrays.sort(fileFiles, (o1, o2) -> {
                    if (o1.isDirectory() & o2.isDirectory()) {
                        return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                    }
                    return Boolean.compare(o2.isDirectory(), o1.isDirectory());
                });
                break;
            case "byType":
                try {
                    // Entries are ordered by lowercase extension only, as getExtension returns it.
                    // Unlike the remote byType, names without a dot get no special placement.
                    Arrays.sort(fileFiles, (o1, o2) -> voids_functions.getExtension(o1.getName().toLowerCase()).
                            compareTo(voids_functions.getExtension(o2.getName().toLowerCase())));
                    // Both the normal path and the catch end with break, so a
                    // StringIndexOutOfBoundsException during this sort never falls through into
                    // the bySizeAscend case.
                    break;
                } catch (StringIndexOutOfBoundsException e) {
                    break;
                }
            case "bySizeAscend":
                // A positive k (o1 larger) returns -1, so the larger entry goes first. For lengths
                // 10 and 30, the result is 1, and the 30-byte entry comes ahead.
                Arrays.sort(fileFiles, (o1, o2) -> {
                    long k = o1.length() - o2.length();
                    if (k > 0) {
                        return -1;
                    }
                    if (k < 0) {
                        return 1;
                    }
                    return 0;
                });
                break;
            default:
                // Name order ignoring case, used for any sort string other than the four named
                // ones.
                Arrays.sort(fileFiles, (o1, o2) -> o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()));
                break;
        }
        try {

                // The ".." row comes first and has an empty last field, while directory rows below
                // use "folder".
                if (gridViewTag.equals("Grid")) {
                    imageAdapter.add(new localFiles.Model("..", "fol", "", "",
                            voids_functions.getFolderIcon(context), ""));
                } else {
                    viewAdapter.add(new localFiles.Model("..", "",
                            "", "", voids_functions.getFolderIcon(context), ""));
                }
                for (File ffiles : fileFiles) {
                    // Both the name and the query are lowercased before contains, so the match
                    // ignores case on both sides; an empty query matches every entry.
                    String fileName = ffiles.getName().toLowerCase();
                    if (!ffiles.getName().equals(".") & ffiles.isDirectory() & fileName.toLowerCase().contains(query.toLowerCase())) {
                        Date lastModDate = new Date(ffiles.lastModified());
                        // A new formatter is built per entry with the default locale and set to
                        // UTC, so the shown time is the UTC clock time of lastModified, not the
                        // device's local time.
                        DateFormat formater = new SimpleDateFormat("d.M.yyyy HH:mm a");
                        formater.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String ModDate = formater.format(lastModDate);
                        String sName = ffiles.getName();
                        // Directory permissions start with "d" and append only the letters
                        // granted, with no dashes. A readable, writable, non-executable directory
                        // gives "drw".
                        String sFilePermissions = "d";
                        if (ffiles.isDirectory()) {
                            if (ffiles.canRead()) {
                                sFilePermissions += "r";
                            }
                            if (ffiles.canWrite()) {
                                sFilePermissions += "w";
                            }
                            if (ffiles.canExecute()) {
                                sFilePermissions += "x";
                            }
                            if (gridViewTag.equals("Grid")) {
                                imageAdapter.add(new localFiles
                                        .Model(sName, "fol", "", "",
                                        voids_functions.getFolderIcon(context), "folder"));
                            } else {
                                // The grid is collapsed to zero height whenever a list
                                // row is added. Here it is applied at once, because this method
                                // calls the adapters directly instead of posting to the UI thread.
                                ViewGroup.LayoutParams params = grid.getLayoutParams();
                                params.height = 0;
                                grid.setLayoutParams(params);
                                viewAdapter.add(new localFiles
                                        .Model(sName, "", sFilePermissions, ModDate,
                                        voids_functions.getFolderIcon(context), "folder"));
                            }
                        }
                    }
                }
        } catch (Resources.NotFoundException | NullPointerException m) {
            m.printStackTrace();
        }
        try {
                    // Files are added in this second loop, so they follow all directory rows. A
                    // failure in the directory loop above does not stop this loop.
                    for (File ffiles : fileFiles) {
                        String fileName = ffiles.getName().toLowerCase();
                        if (fileName.toLowerCase().contains(query.toLowerCase()) & ffiles.isFile() & !ffiles.getName().equals(".")) {
                            Date lastModDate = new Date(ffiles.lastModified());
                            DateFormat formater = new SimpleDateFormat("d.M.yyyy HH:mm a");
                            formater.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String ModDate = formater.format(lastModDate);
                            String sName = ffiles.getName();
                            // File permissions always start with "-", then add "r" only if
                            // readable, "w" only if writable, then "x" or "-". Readable but
                            // neither writable nor executable gives "-r-"; writable and executable
                            // but not readable gives "-wx".
                            String sFilePermissions = "-";
                            if (ffiles.canRead()) {
                                sFilePermissions = "-r";
                            }
                            if (ffiles.canWrite()) {
                                sFilePermissions += "w";
                            }

                            if (ffiles.canExecute()) {
                                sFilePermissions += "x";
                            } else {
                                sFilePermissions += "-";
                            }
                            // The icon is looked up from the lowercased name through the activity
                            // parameter, not through context.
                            Drawable drawable = voids_functions.localDrawable(activity, fileName);
                            if (gridViewTag.equals("Grid")) {
                                // Grid file rows put the longByte size text in the second field
                                // and leave the permissions and date fields empty.
                                imageAdapter.add(new localFiles
                                        .Model(sName, voids_functions
                                        .longByte(ffiles.length()),
                                        "", "", drawable, "__f@le__"));
                            } else {
                                // Each list file row collapses the grid directly on the current
                                // thread before being added.
                                ViewGroup.LayoutParams params = grid.getLayoutParams();
                                params.height = 0;
                                grid.setLayoutParams(params);
                                viewAdapter.add(new localFiles
                                        .Model(sName, voids_functions
                                        .longByte(ffiles.length()),
                                        sFilePermissions, ModDate,
                                        drawable, "__f@le__"));
                            }
                        }
                    }
        } catch (Resources.NotFoundException | NullPointerException m) {
            m.printStackTrace();
        }
        }
    }

    /**
     * Uses the same sort passes and row building as remoteSearch, but without any name match:
     * every directory and, subject to the extension filter, every regular file gets a row. It
     * catches only Resources.NotFoundException, so a NullPointerException inside either loop
     * propagates to the caller.
     */
    static void remoteSort(FTPFile[] fileFiles, Activity context, remoteFiles.Adapter viewAdapter,
        remoteFiles.ImageAdapter imageAdapter, GridView grid, String gridViewTag, String sort) {
        // clear() runs on the calling thread, while the adds below are posted through
        // runOnUiThread. The clear therefore takes effect before any of the new rows arrive.
        viewAdapter.clear();
        if (fileFiles != null) {
            switch (sort) {
                case "byDate":
                    // Newest first; the two passes below then move directories ahead and finally
                    // order everything by the reversed raw listing values, as in remoteSearch.
                    Arrays.sort(fileFiles, (o1, o2) -> {
                        long k = o1.getTimestamp().getTimeInMillis() - o2.getTimestamp().getTimeInMillis();
                        if (k > 0) {
                            return -1;
                        }
                        if (k < 0) {
                            return 1;
                        }
                        return 0;
                    });
                    Arrays.sort(fileFiles, (o1, o2) -> {
                        if (o1.isDirectory() & o2.isDirectory()) {
                            return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                        }
                        return Boolean.compare(o2.isDirectory(), o1.isDirectory());
                    });
                    Arrays.sort(fileFiles, (o1, o2) -> {
                        String a_safe = voids_functions.getSafeSubstring(o1.getRawListing(), 1);
                        String b_safe = voids_functions.getSafeSubstring(o2.getRawListing(), 1);

                        return b_safe.compareTo(a_safe);
                    });
                    break;
                case "bySizeDescend":
                    Arrays.sort(fileFiles, (o1, o2) -> {
                        // o2 minus o1, with -1 for a positive k, puts the smaller size first, as
                        // in remoteSearch.
                        long k = o2.getSize() - o1.getSize();
                        if (k > 0) {
                            return -1;
                        }
                        if (k < 0) {
                            return 1;
                        }
                        return 0;
                    });
                    Arrays.sort(fileFiles, (o1, o2) -> {
                        if (o1.isDirectory() & o2.isDirectory()) {
                            return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                        }
                        return Boolean.compare(o2.isDirectory(), o1.isDirectory());
                    });
                    Arrays.sort(fileFiles, (o1, o2) -> {
                        String a_safe = voids_functions.getSafeSubstring(o1.getRawListing(), 1);
                        String b_safe = voids_functions.getSafeSubstring(o2.getRawListing(), 1);

                        return b_safe.compareTo(a_safe);
                    });
                    break;
                case "byType":
                    // A StringIndexOutOfBoundsException from either pass is dropped, and listing
                    // goes on with the array as the sort left it.
                    try {
                        Arrays.sort(fileFiles, (o1, o2) -> {
                            if (o1.getName().contains(".") & o2.getName().contains(".")) {
                                return voids_functions.getExtension(o1.getName().toLowerCase()).
                                        compareTo(voids_functions.getExtension(o2.getName().toLowerCase()));
                            } else if (o1.getName().contains(".") | o2.getName().contains(".")) {
                                return Boolean.compare(o1.getName().contains("."), o2.getName().contains("."));
                            } else {
                                String last2 = voids_functions.getLastOfString(o2.getRawListing(), 1);
                                String last1 = voids_functions.getLastOfString(o1.getRawListing(), 1);
                                return last2.compareTo(last1);
                            }
                        });
                        Arrays.sort(fileFiles, (o1, o2) -> {
                            String a_safe = voids_functions.getSafeSubstring(o1.getRawListing(), 1);
                            String b_safe = voids_functions.getSafeSubstring(o2.getRawListing(), 1);

                            return b_safe.compareTo(a_safe);

                        });
                    } catch (StringIndexOutOfBoundsException e) {
                    }
                    break;
                case "bySizeAscend":
                    Arrays.sort(fileFiles, (o1, o2) -> {
                        // o1 minus o2, with -1 for a positive k, puts the larger size first.
                        long k = o1.getSize() - o2.getSize();
                        if (k > 0) {
                            return -1;
                        }
                        if (k < 0) {
                            return 1;
                        }
                        return 0;
                    });
                    Arrays.sort(fileFiles, (o1, o2) -> {
                        if (o1.isDirectory() & o2.isDirectory()) {
                            return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                        }
                        return Boolean.compare(o2.isDirectory(), o1.isDirectory());
                    });
                    Arrays.sort(fileFiles, (o1, o2) -> {
                        String a_safe = voids_functions.getSafeSubstring(o1.getRawListing(), 1);
                        String b_safe = voids_functions.getSafeSubstring(o2.getRawListing(), 1);

                        return b_safe.compareTo(a_safe);
                    });
                    break;
                default:
                    // Case-folded name order, then overridden by the raw listing pass wherever its
                    // values differ.
                    Arrays.sort(fileFiles, (o1, o2) -> o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()));
                    Arrays.sort(fileFiles, (o1, o2) -> {
                        String a_safe = voids_functions.getSafeSubstring(o1.getRawListing(), 1);
                        String b_safe = voids_functions.getSafeSubstring(o2.getRawListing(), 1);

                        return b_safe.compareTo(a_safe);
                    });
                    break;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "d.M.yyyy HH:mm a", Locale.getDefault());
            // The same filter rule applies: empty shows all files, otherwise the filter must
            // contain the file's extension.
            String filter = shPrefs.filter(context);

            try {

                // The ".." row is built and posted first, so it heads the rows in either mode.
                if (gridViewTag.equals("Grid")) {
                    remoteFiles.Model row = new remoteFiles.Model("..", "", "fol",
                            "", voids_functions.getFolderIcon(context), "__d@r__");
                    context.runOnUiThread(() -> imageAdapter.add(row));
                } else {
                    remoteFiles.Model row = new remoteFiles.Model("..", "", "",
                            "", voids_functions.getFolderIcon(context), "__d@r__");
                    context.runOnUiThread(() -> viewAdapter.add(row));

                }
                for (FTPFile ffiles : fileFiles) {
                    // The date is formatted before the directory check, so it is computed for
                    // files and for "." and ".." too.
                    String ModDate = dateFormat.format(ffiles.getTimestamp().getTime());
                    // Directories ignore the extension filter here; only the files below are checked
                    // against it.
                    if (!ffiles.getName().equals(".") & ffiles.isDirectory() & !ffiles.getName().equals("..")) {
                        if (gridViewTag.equals("Grid")) {
                            remoteFiles.Model row = new remoteFiles.Model(ffiles.getName(), "", "fol",
                                    "", voids_functions.getFolderIcon(context), "__d@r__");
                            context.runOnUiThread(() -> imageAdapter.add(row));
                        } else {
                            // Zero height is applied together with the row inside the posted
                            // lambda, which keeps the grid collapsed in list mode.
                            ViewGroup.LayoutParams params = grid.getLayoutParams();
                            params.height = 0;

                            // List directory rows carry the raw listing substring (argument 10)
                            // and the date; grid rows carry "fol" instead.
                            remoteFiles.Model row = new remoteFiles.Model(ffiles.getName(),
                                    voids_functions.getSafeSubstring(ffiles.getRawListing(),10), "", ModDate,
                                    voids_functions.getFolderIcon(context), "__d@r__");
                            context.runOnUiThread(() -> {
                                grid.setLayoutParams(params);
                                viewAdapter.add(row);
                            });
                        }
                    }
                }
            } catch (Resources.NotFoundException m) {
                m.printStackTrace();
            }
            try {
                // The second loop adds regular files after all directories, keeping the sort order
                // among files.
                for (FTPFile ffiles : fileFiles) {
                    String fileName = ffiles.getName();
                    String ModDate = dateFormat.format(ffiles.getTimestamp().getTime());
                    if (ffiles.isFile() & !ffiles.getName().equals(".") &
                            !ffiles.getName().equals("..")) {
                        // The icon is chosen from the file name as given, without lowercasing.
                        Drawable drawable = voids_functions.localDrawable(context, fileName);
                        if (gridViewTag.equals("Grid")) {
                            // The empty-filter case adds the row without calling getExtension.
                            if (filter.equals("")) {
                                remoteFiles.Model row = new remoteFiles.Model(ffiles.getName(), "",
                                        voids_functions.longByte(ffiles.getSize()), "", drawable,
                                        "__f@le__");
                                context.runOnUiThread(() -> imageAdapter.add(row));
                            } else {
                                if (filter.contains(voids_functions.getExtension(ffiles.getName()))) {
                                    remoteFiles.Model row = new remoteFiles.Model(ffiles.getName(), "",
                                            voids_functions.longByte(ffiles.getSize()),
                                            "", drawable, "__f@le__");
                                    context.runOnUiThread(() -> imageAdapter.add(row));
                                }

                            }
                        } else {
                            // Zeroed once per file, but applied only when the filter lets the row
                            // through.
                            ViewGroup.LayoutParams params = grid.getLayoutParams();
                            params.height = 0;
                            if (filter.equals("")) {
                                remoteFiles.Model row = new remoteFiles.Model(ffiles.getName(),
                                        voids_functions.getSafeSubstring(ffiles.getRawListing(),10),
                                        voids_functions.longByte(ffiles.getSize()),
                                        ModDate, drawable, "__f@le__");
                                context.runOnUiThread(() -> {
                                    grid.setLayoutParams(params);
                                    viewAdapter.add(row);
                                });
                            } else {
                                if (filter.contains(voids_functions.getExtension(ffiles.getName()))) {
                                    remoteFiles.Model row = new remoteFiles.Model(ffiles.getName(),
                                            voids_functions.getSafeSubstring(ffiles.getRawListing(),10),
                                            voids_functions.longByte(ffiles.getSize()),
                                            ModDate, drawable, "__f@le__");
                                    context.runOnUiThread(() -> {
                                        grid.setLayoutParams(params);
                                        viewAdapter.add(row);
                                    });
                                }
                            }
                        }
                    }
                }
            } catch (Resources.NotFoundException m) {
                m.printStackTrace();
            }
        }
    }
    /**
     * Sorts a local listing, then rebuilds the adapter rows for every entry, with no name match
     * and no extension filter. files must not be null: every case calls Arrays.sort on it outside
     * any catch that handles NullPointerException.
     */
    static void localSort(Activity context, File defaultpath, File[] files, Context activity,
        localFiles.viewAdapter viewAdapter, localFiles.ImageAdapter imageAdapter,
        GridView grid, String gridViewTag, String sort) {
        // Only the list adapter is cleared; imageAdapter keeps its rows.
        viewAdapter.clear();
        switch (sort) {
            case "byDate":
                // Newest lastModified first.
                Arrays.sort(files, (o1, o2) -> {
                    long k = o1.lastModified() - o2.lastModified();
                    if (k > 0) {
                        return -1;
                    }
                    if (k < 0) {
                        return 1;
                    }
                    return 0;
                });
                break;
            case "bySizeDescend":
                Arrays.sort(files, (o1, o2) -> {
                    // A positive k returns 1, so smaller entries go first. The directory pass
                    // below then becomes the primary key.
                    long k = o1.length() - o2.length();
                    if (k > 0) {
                        return 1;
                    }
                    if (k < 0) {
                        return -1;
                    }
                    return 0;
                });

                Arrays.sort(files, (o1, o2) -> {
                    if (o1.isDirectory() & o2.isDirectory()) {
                        return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                    }
                    return Boolean.compare(o2.isDirectory(), o1.isDirectory());
                });
                break;
            case "byType":
                try {
                    // Here the catch is empty and break follows the try, so an exception during
                    // this sort also ends at that break.
                    Arrays.sort(files, (o1, o2) -> voids_functions.getExtension(o1.getName().toLowerCase()).
                            compareTo(voids_functions.getExtension(o2.getName().toLowerCase())));
                } catch (StringIndexOutOfBoundsException e) {
                }
                break;
            case "bySizeAscend":
                Arrays.sort(files, (o1, o2) -> {
                    // Larger first: o1 larger gives a positive k and -1.
                    long k = o1.length() - o2.length();
                    if (k > 0) {
                        return -1;
                    }
                    if (k < 0) {
                        return 1;
                    }
                    return 0;
                });
                break;
            default:
                // Default case-folded name order.
                Arrays.sort(files, (o1, o2) -> o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()));
                break;
        }
        try {
            // The ".." row is added directly, before any directory.
            if (gridViewTag.equals("Grid")) {
                imageAdapter.add(new localFiles.Model("..", "fol", "", "",
                        voids_functions.getFolderIcon(context), ""));
            } else {
                viewAdapter.add(new localFiles.Model("..", "",
                        "", "", voids_functions.getFolderIcon(context), ""));
            }
            for (File ffiles : files) {
                // Date, formatter and name are computed for every entry, but only directories
                // produce a row in this loop. The formatter is in UTC, as in localSearch.
                Date lastModDate = new Date(ffiles.lastModified());
                DateFormat formater = new SimpleDateFormat("d.M.yyyy HH:mm a");
                formater.setTimeZone(TimeZone.getTimeZone("UTC"));
                String ModDate = formater.format(lastModDate);
                String sName = ffiles.getName();
                // Directory permissions are "d" plus only the granted letters, so a readable,
                // non-writable, executable directory gives "drx".
                String sFilePermissions = "d";
                if (ffiles.isDirectory()) {
                    if (ffiles.canRead()) {
                        sFilePermissions += "r";
                    }
                    if (ffiles.canWrite()) {
                        sFilePermissions += "w";
                    }
                    if (ffiles.canExecute()) {
                        sFilePermissions += "x";
                    }
                    // Directory list rows do not touch the grid's height here; only the file rows
                    // below collapse it.
                    if (gridViewTag.equals("Grid")) {
                        imageAdapter.add(new localFiles
                                .Model(sName, "fol", "", "",
                                voids_functions.getFolderIcon(context), "folder"));
                    } else {
                        viewAdapter.add(new localFiles
                                .Model(sName, "", sFilePermissions, ModDate,
                                voids_functions.getFolderIcon(context), "folder"));
                    }
                }
            }
        } catch (NullPointerException p) {
            // A NullPointerException ends the directory loop, but the file loop still runs.
            p.printStackTrace();
        }
        try {
            // The second loop adds regular files after all directories.
            for (File ffiles : files) {

                if (ffiles.isFile()) {
                    String fileName = ffiles.getName();
                    Date lastModDate = new Date(ffiles.lastModified());
                    DateFormat formater = new SimpleDateFormat("d.M.yyyy HH:mm a");
                    formater.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String ModDate = formater.format(lastModDate);
                    String sName = ffiles.getName();
                    // The same permission string as in localSearch: a leading "-", then optional
                    // "r" and "w", then "x" or "-".
                    String sFilePermissions = "-";
                    if (ffiles.canRead()) {
                        sFilePermissions = "-r";
                    }
                    if (ffiles.canWrite()) {
                        sFilePermissions += "w";
                    }

                    if (ffiles.canExecute()) {
                        sFilePermissions += "x";
                    } else {
                        sFilePermissions += "-";
                    }
                    // The icon is looked up from the name as given, not lowercased as in
                    // localSearch.
                    Drawable drawable = voids_functions.localDrawable(activity, fileName);
                    if (gridViewTag.equals("Grid")) {
                        imageAdapter.add(new localFiles
                                .Model(sName, voids_functions
                                .longByte(ffiles.length()),
                                "", "", drawable, "__f@le__"));
                    } else {
                        // Each list file row collapses the grid directly before the row is added.
                        ViewGroup.LayoutParams params = grid.getLayoutParams();
                        params.height = 0;
                        grid.setLayoutParams(params);
                        viewAdapter.add(new localFiles
                                .Model(sName, voids_functions
                                .longByte(ffiles.length()),
                                sFilePermissions, ModDate,
                                drawable, "__f@le__"));
                    }
                }
            }
        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught around the file loop; any other exception
            // reaches the caller.
            e.printStackTrace();
        }
    }


}
