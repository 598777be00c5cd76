// Stand-in for LeaderHeads: how a board shows its values (TIME: the values are minutes).
package me.robin.leaderheads.objects;

public enum BoardType {
    TIME
}
