// Homepage of the bundled demo app.
document.title = 'Demo';
