package app.core

private suspend fun repositoryLoadCoroutine(detailsAdapter: DetailsAdapter, item: DetailItem) {
		val wallpaperManager = detailsAdapter.host.wallpaperManager
		// The fetch is started for the given item only; nothing is awaited or returned here.
		wallpaperManager.startFetch(item)
	}
