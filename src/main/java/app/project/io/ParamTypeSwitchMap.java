package app.project.io;
