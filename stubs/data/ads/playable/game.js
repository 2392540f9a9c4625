document.addEventListener('click', function () { Android.reportFinished(); });
