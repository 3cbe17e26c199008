/*
 * Forwards each news emission with postValue, so the io-thread stream can update latestNews safely
 * off the main thread.
 */
package app.news.details

import com.brasania.kissfm.models.News
import io.reactivex.functions.Consumer

class NewsDisplayConsumer (
        private val viewModel: NewsDetailsViewModel
) : Consumer<News> {
    override fun accept(news: News?) {
        viewModel.latestNews.postValue(news)
    }
}
