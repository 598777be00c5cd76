// Stand-in for DogTags: where the players' chosen tags are kept.
package io.chazza.dogtags;

public enum StorageEnum {
    FLATFILE,
    MYSQL
}
