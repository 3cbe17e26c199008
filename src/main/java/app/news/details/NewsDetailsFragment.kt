/*
 * Shows one news item as HTML in a web view, with a header image, a toolbar and a like button.
 * Once the activity is created, it reads the news from the arguments and subscribes to the
 * repository stream for that id. Each item from that stream is pushed into the view model's
 * latestNews, and the observer on latestNews renders the page, the image and the like state.
 * Stream subscriptions go into the view model's shared disposables and are cleared in
 * onDestroyView, so each new view starts them again. Like taps update the repository counter, and
 * the matching consumer then records a statistic.
 */
package app.news.details

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import app.analytics.Analytics
import app.ui.click.onClick
import app.util.DeviceUtils
import app.util.MessageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.brasania.kissfm.R
import com.brasania.kissfm.models.News
import com.brasania.kissfm.ui.widget.CheckableImageView
import com.brasania.kissfm.ui.widget.NestedWebView
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class NewsDetailsFragment : Fragment() {

    /**
     * Internal so ToolbarMenuListener can read latestNews from it; the Koin delegate scopes it to
     * this fragment, so it outlives view recreation.
     */
    internal val viewModel by viewModel<NewsDetailsViewModel>()

    companion object {
        const val TAG = "kiss/NewsDetailsFragment"
    }

    /**
     * Assigned at the start of onActivityCreated, before the observer can use it to load images.
     */
    private lateinit var glide: RequestManager
    /**
     * Internal so ToolbarMenuListener can log the share event through the same instance.
     */
    internal val analytics: Analytics by inject()

    /**
     * Last item drawn by the observer; each new emission is compared against it so the page and
     * image reload only when the content changes.
     */
    private var news: News = News()
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        glide = Glide.with(this)

        // Without a "param_news" parcelable the method returns here, before any views are wired,
        // so the screen stays unconfigured.
        val newsItem = arguments?.getParcelable<News>("param_news") ?: return

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_back_button)
        toolbar.setNavigationOnClickListener(BackClickListener(this, newsItem))

        toolbar.title = newsItem.formattedDate
        toolbar.inflateMenu(R.menu.share_menu)

        // The toolbar and gradient are pushed down by the status bar height so they sit below it;
        // the casts require both views to be children of a FrameLayout.
        val statusBarHeight = DeviceUtils.getStatusBarHeight(toolbar.context)
        val toolbarParams = toolbar.layoutParams as FrameLayout.LayoutParams
        toolbarParams.topMargin = statusBarHeight

        val gradient = requireView().findViewById<View>(R.id.gradient)
        val gradientParams = gradient.layoutParams as FrameLayout.LayoutParams
        gradientParams.topMargin = statusBarHeight

        toolbar.setOnMenuItemClickListener(ToolbarMenuListener(this, newsItem))

        // Images load inline, overview mode fits the page to the width, and the single-column
        // layout keeps text from needing horizontal scrolling.
        val content = requireView().findViewById<NestedWebView>(R.id.content)
        content.settings.loadsImagesAutomatically = true
        content.settings.loadWithOverviewMode = true
        content.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        content.settings.defaultTextEncodingName = "utf-8"
        content.settings.standardFontFamily = "Roboto"
        content.isHorizontalScrollBarEnabled = false
        content.isVerticalScrollBarEnabled = false

        // True only on first creation, not on restore, so a rotation does not count a second view.
        val fresh = savedInstanceState == null
        // Set before any subscription, because the statistics consumers and like calls read the id
        // from the view model.
        viewModel.externalId = newsItem.externalId

        // Each emission is posted to latestNews from the io thread; the subscription is disposed
        // when this view is destroyed.
        viewModel.disposables.add(viewModel.repository.latestNews(newsItem.externalId)
                .subscribeOn(Schedulers.io())
                .doOnNext(NewsDisplayConsumer(viewModel))
                .subscribe({}, { MessageUtils.log(TAG, "Error reading news ${it.message}") })
        )

        // Marks the news viewed once per opening; on success, ViewStatisticsConsumer records the
        // view statistic.
        if (fresh) {
            viewModel.disposables.add(viewModel.repository.markNewsViewed(viewModel.externalId)
                    .subscribeOn(Schedulers.io())
                    .doOnSuccess(ViewStatisticsConsumer(viewModel))
                    .subscribe({}, { MessageUtils.log(TAG, "Error marking news viewed ${it.message}") })
            )
        }

        // Bound to viewLifecycleOwner, so updates stop with the view even though latestNews lives
        // in the view model.
        viewModel.latestNews.observe(viewLifecycleOwner, Observer { news ->
            val date = requireView().findViewById<TextView>(R.id.date)
            date.text = news.formattedDate

            // An emission that changes only the date or like state skips rebuilding the HTML and
            // reloading the image.
            if (this@NewsDetailsFragment.news.content != news.content) {
                val titleHtml = StringBuilder("<div class='title'>")
                        .append(news.title)
                        .append("</div>")
                        .toString()

                // The link is used both as the href and as the visible text of the footer.
                val linkFooterHtml = StringBuilder()
                        .append("<center><hr class='separator'/> <div>")
                        .append("<a href='")
                        .append(news.link)
                        .append("' target='_blank' class='details'>")
                        .append(news.link)
                        .append("</a>")
                        .append("<div>")
                        .append("</center>")
                        .toString()

                val mimeType = "text/html; charset=utf-8"
                val style = """<style>
    
    body {
        font-size: 14pt;
        background-color: #FAFAFA;
        font-family: Roboto;
    }

    .content {
        padding: 10pt;                    
    }
    .title {
        background-color:#de20be;
        color: #ffffff;
        padding-left: 10pt;   
        padding-top: 10pt;   
        padding-bottom: 10pt;   
        padding-right: 75pt;   
        margin-bottom: 5pt;

        line-height:1.5em;
        min-height:3em;
    }
    .separator {
        width: 100pt;
        margin: 10pt;
    }
    
    .details {
        color: #0088e8;
        padding: 20pt;
    }
</style>"""
                // The page is built in order: style, title bar, content block, then link footer.
                val html = StringBuilder()
                        .append(style)
                        .append(titleHtml)
                        .append("<div class='content'>")
                        .append(news.content)
                        .append("</div>")
                        .append(linkFooterHtml)
                        .toString()
                // loadData with base64 avoids characters such as # or % in the HTML being read as
                // URL syntax; toByteArray uses UTF-8, which matches the declared charset.
                val base64Html = Base64.encodeToString(html.toByteArray(), Base64.DEFAULT)
                content.loadData(base64Html, mimeType, "base64")
                // The thumbnail request shows first as a preview until the full image arrives; it
                // bypasses the memory cache, and NewsImageTarget places the result.
                glide.load(news.image).thumbnail(
                        glide.load(news.thumb)
                                .skipMemoryCache(true)
                ).into(NewsImageTarget(this))
            }

            // Synced on every emission, even when the content is unchanged, so it follows isLiked
            // from the repository.
            val likeButton = requireView().findViewById<CheckableImageView>(R.id.btn_like)
            likeButton.isChecked = news.isLiked

            // Stored after rendering, so the next emission is compared against what is now shown.
            this@NewsDetailsFragment.news = news
        })

        val likeButton = requireView().findViewById<CheckableImageView>(R.id.btn_like)
        // The tap does not toggle the button itself; isChecked still holds the shown state, so a
        // checked button sends -1 and an unchecked one sends +1.
        likeButton.onClick { view ->
            view as CheckableImageView

            if (view.isChecked) {
                viewModel.repository.incrementCounter(viewModel.externalId, -1)
                        .subscribeOn(Schedulers.io())
                        .doOnSuccess(UnlikeStatisticsConsumer(viewModel))
                        .subscribe({}, { MessageUtils.log(TAG, "Error sending news unlike ${it.message}") })
                analytics.logEvent("kiss_news_unlike_clicked")
            } else {
                viewModel.repository.incrementCounter(viewModel.externalId, 1)
                        .subscribeOn(Schedulers.io())
                        .doOnSuccess(LikeStatisticsConsumer(viewModel))
                        .subscribe({}, { MessageUtils.log(TAG, "Error sending news like ${it.message}") })
                analytics.logEvent("kiss_news_like_clicked")
            }
        }
    }

    /**
     * Inflated with attachToRoot false because the fragment manager adds the view to the
     * container.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.news_details_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The screen's subscriptions end with its view, so a new view does not add a second set.
        viewModel.disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, so returning to this screen counts as another screen view.
        analytics.logScreen("kiss/NewsDetailsFragment")
    }
}
