/*
 * ViewModel that searches the decrypted chapter files of a book and publishes result sections
 * through one LiveData. It needs setDataForCurrentView for the keys and path, and
 * loadSpineReference for the spine and table-of-contents tree, before searchFullText is called. A
 * search keeps only those database-matched file names that appear in the spine, in spine order. It
 * then searches each file's body text, first through its table-of-contents entries and otherwise
 * under the document title, building header and item sections. A final count section is appended
 * before the list is published. The SerialDisposable cancels the previous search, and onCleared
 * disposes it.
 */
package com.gallelio.ui.search;

import android.text.Html;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gallelio.model.TOCLinkWrapper;
import com.gallelio.ui.custom.CustomLink;
import com.gallelio.ui.custom.EpubPublicationCustom;
import com.gallelio.ui.search.model.SearchedFileItem;
import com.gallelio.ui.search.model.Section;
import com.gallelio.ui.search.model.SectionHeader;
import com.gallelio.ui.search.model.SectionItem;
import com.gallelio.ui.search.model.SectionNumberResult;
import com.gallelio.util.EpubUtil;
import com.gallelio.util.FileUtil;
import com.priviza.rheinwerk_reader.crypto.CryptoManager;
import com.priviza.rheinwerk_reader.utility.utils.StringUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.SerialDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.readium.r2_streamer.model.publication.link.Link;
import org.readium.r2_streamer.model.tableofcontents.TOCLink;

public class SearchFullTextPresenter extends ViewModel {
    private final MutableLiveData<List<Section>> searchResult = new MutableLiveData<>();
    private String contentKey = null;
    private String userKey = null;
    private String bookFilePath = null;
    private ArrayList<TOCLinkWrapper> tocLinkWrappers;
    private List<CustomLink> spineReference;
    /**
     * Total matches of the current search across all files. It is reset and increased inside the
     * synchronized block in search, and read by searchSuccess.
     */
    private int numberResult = 0;
    private final SerialDisposable searchDisposable = new SerialDisposable();

    public void setDataForCurrentView(String contentKey, String userKey, String bookFilePath) {
        this.contentKey = contentKey;
        this.userKey = userKey;
        this.bookFilePath = bookFilePath;
    }

    public LiveData<List<Section>> searchFullText(List<String> searchItems, String query) {
        // Clears earlier results at once; setValue here must be called on the main thread.
        searchResult.setValue(Collections.emptyList());
        // Decryption and parsing run on the io scheduler. The result is delivered on the main
        // thread because setValue requires it. A newer search cancels the one before it.
        searchDisposable.set(getSortedSearchedFileItemList(searchItems, spineReference)
                .flatMap(list -> search(list, tocLinkWrappers, query))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::searchSuccess));
        return searchResult;
    }

    /**
     * The spine is the outer loop, so results follow spine order, and the break adds each spine
     * entry at most once. Example: names [c3, c1] with spine [c1, c2, c3] give [c1, c3], and names
     * not found in the spine are dropped.
     */
    private Observable<List<SearchedFileItem>> getSortedSearchedFileItemList(List<String> items, List<CustomLink> spines) {
        List<SearchedFileItem> list = new ArrayList<>();
        return Observable.fromCallable(() -> {
          for(CustomLink link : spines) {
             for(String fileName : items) {
                 if(FileUtil.parseAndGetChapterName(link.getHref()).equals(fileName)) {
                     list.add(new SearchedFileItem(fileName, link.getHref()));
                     break;
                }
            }
        }
            return list;
        });
    }

    private Observable<List<Section>> search(List<SearchedFileItem> items, ArrayList<TOCLinkWrapper> tocLinkWrappers, String query) {
        return Observable.fromCallable(() -> {
            // One search at a time counts its hits in numberResult, from zero; a cancelled one
            // may still be running.
            synchronized (this) {
                resetNumberOfResult();
                List<Section> list = new ArrayList<>();
                for(int index = 0; index < items.size(); index++) {
                    SearchedFileItem item = items.get(index);
                    String fileHrefWithFragment = item.getFullHref();
                    String actualFileHref = FileUtil.parseAndGetChapterName(item.getFileName());
                    List<Section> tempList = new ArrayList<>();
                    // The table-of-contents search comes first. If it adds nothing, including when
                    // a matching entry's file has no hits, the whole file is searched under the
                    // document title.
                    checkAndFindQueryHasInTOC(query, tocLinkWrappers, tempList, item);
                    if(tempList.isEmpty()) {
                        // The file path is the book path joined with the item's full href.
                        String decrypt = CryptoManager.decryptContentKey(contentKey, userKey, bookFilePath + "/" + fileHrefWithFragment);
                        Document doc = Jsoup.parse(decrypt);
                        findInHtmlAndAddToList(doc.body().text(), query, doc.title(), fileHrefWithFragment, tempList);
                    }
                    list.addAll(tempList);
                }
                return list;
            }
        });
    }

    /**
     * At each level, the first wrapper whose href names the file is searched and ends that
     * level. Its children are skipped. Every earlier sibling's subtree is searched first.
     */
    private List<Section> checkAndFindQueryHasInTOC(String query, ArrayList<TOCLinkWrapper> tocLinkWrappers, List<Section> tempList, SearchedFileItem item) {
        String fileName = item.getFileName();
        for(int index = 0; index < tocLinkWrappers.size(); index++) {
            TOCLinkWrapper wrapper = tocLinkWrappers.get(index);
            String fileHrefWithFragment = item.getFullHref();
            if(FileUtil.parseAndGetChapterName(wrapper.getTocLink().href).equals(fileName)) {
                // The item's full href is decrypted, not the entry's, so a matching entry supplies
                // only the header title.
                String decrypt = CryptoManager.decryptContentKey(contentKey, userKey, bookFilePath + "/" + fileHrefWithFragment);
                Document doc = Jsoup.parse(decrypt);
                findInHtmlAndAddToList(doc.body().text(), query, wrapper.getTocLink().bookTitle, fileHrefWithFragment, tempList);
                break;
            }
            // A match found in a child subtree does not end this level, so another later sibling
            // or subtree that names the same file searches it again and adds its own header and
            // items.
            checkAndFindQueryHasInTOC(query, wrapper.getTocLinkWrappers(), tempList, item);
        }
        return tempList;
    }

    private void findInHtmlAndAddToList(String text, String query, String bookTitle, String href, List<Section> list) {
        // The escaped text is flattened to one line and has the listed sequences replaced by
        // spaces; fromHtml then turns the escaped entities back into characters before matching.
        String htmlDecode = StringUtil.fromHtml(Html.escapeHtml(text).trim().replace("\n", " ")
                .replace("&#160;", " ").replace("\\u{e2}", " ")
                .replace("\\u{00a0}", " "));
        // Pattern.quote makes regex characters in the query match literally. CASE_INSENSITIVE
        // without UNICODE_CASE folds only ASCII letters.
        Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(htmlDecode);
        int queryFound = 0;
        boolean headerAdded = false;
        // Matches do not overlap: searching "aaa" for "aa" finds one match, at 0.
        while (matcher.find()) {
            int matcherStart = matcher.start();
            int matcherEnd = matcher.end();
            if (!headerAdded) {
                // The header is added only when the text has at least one match. It gets
                // list.size(), its own index in the list being filled, which in search is the
                // per-file list.
                list.add(new SectionHeader(bookTitle, list.size()));
                headerAdded = true;
            }
            // queryFound + 1 is the 1-based occurrence number within this text; the third match
            // gets 3.
            list.add(new SectionItem(htmlDecode, query, matcherStart, matcherEnd, list.size(), href, queryFound + 1));
            numberResult += 1;
            queryFound = queryFound + 1;
        }
    }

    private void resetNumberOfResult(){
        numberResult = 0;
    }
    private void searchSuccess(List<Section> list) {
        // The count row is added last, so it is the final row, and the adapter shows it through
        // its default branch.
        list.add(new SectionNumberResult(numberResult));
        searchResult.setValue(list);
    }

    @Override
    protected void onCleared() {
        // Cancels a search still in flight when the ViewModel is cleared.
        searchDisposable.dispose();
    }

    public void loadSpineReference(String bookFilePath, String bookTitle) {
        // Runs on the calling thread.
        EpubPublicationCustom epubPublication = EpubUtil.getBookContentPreference(bookFilePath,bookTitle);
        spineReference = epubPublication.spines;
        if (epubPublication.tableOfContents != null) {
            ArrayList<TOCLinkWrapper> tocLinkWrapperList = new ArrayList<>();
            for (TOCLink link : epubPublication.tableOfContents) {
                tocLinkWrapperList.add(createTocLinkWrapper(link, 0));
            }
            tocLinkWrappers = tocLinkWrapperList;
        } else {
            // Without a table of contents, every spine entry becomes a top-level entry with no
            // children.
            tocLinkWrappers = createTOCFromSpine(spineReference);
        }
    }


    private static TOCLinkWrapper createTocLinkWrapper(TOCLink tocLink, int indentation) {
        TOCLinkWrapper wrapper = new TOCLinkWrapper(tocLink, indentation);
        if (tocLink.getTocLinks() != null && !tocLink.getTocLinks().isEmpty()) {
            for (TOCLink childTocLink : tocLink.getTocLinks()) {
                TOCLinkWrapper childWrapper = createTocLinkWrapper(childTocLink, indentation + 1);
                // The child's whole subtree is built first and then dropped at indentation 3.
                // Top-level entries are 0, so only three levels are kept.
                if (childWrapper.getIndentation() == 3) {
                    continue;
                }
                wrapper.addChild(childWrapper);
            }
        }
        return wrapper;
    }

    private static ArrayList<TOCLinkWrapper> createTOCFromSpine(List<CustomLink> spines) {
        ArrayList<TOCLinkWrapper> list = new ArrayList<>();
        // Only the title and href are copied into each new link.
        for (Link link : spines) {
            TOCLink tocLink = new TOCLink();
            tocLink.bookTitle = link.bookTitle;
            tocLink.href = link.href;
            TOCLinkWrapper tocLinkWrapper = new TOCLinkWrapper(tocLink, 0);
            list.add(tocLinkWrapper);
        }
        return list;
    }
}
