package app.repository

class ChartLikeSender(
    val repository: ChartRepository,
    val chartId: Int,
) :
    s.a.s.f<Int, s.a.f<z.z_2<Void>>> {
    /**
     * The argument t is ignored. The chart liked is always the chartId fixed at construction.
     */
    override fun a(t: Int): s.a.f<z.z_2<Void>> {
        return repository.apiService.kissService.likeChart(chartId)
            .t(2L)
            .i(s.a.t.b.a.d, ChartLikeErrorLogger, s.a.t.b.a.c, s.a.t.b.a.c)
    }
}
