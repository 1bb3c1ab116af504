;; Stand-in for net.cgrand.enlive-html: required by vk-parser.core, nothing of it is called.
(ns net.cgrand.enlive-html)
