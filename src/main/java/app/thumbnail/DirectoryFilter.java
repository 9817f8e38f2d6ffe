/*
 * Accepts only directories, so the cache pruning pass lists folders and never plain files.
 */
package app.thumbnail;

import java.io.File;
import java.io.FileFilter;

/**
 * 用来过滤只有文件夹的过滤器.
 */
public class DirectoryFilter implements FileFilter
{
    @Override
    public boolean accept(File pathname)
    {
        return pathname.isDirectory();
    }
}
